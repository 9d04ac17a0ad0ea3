/*
 * Binds the app.service-watchdog configuration: global switches and timeouts, plus one
 * WatchServiceConfig per watched service, keyed by name. Every field has a default, so a service
 * entry only needs the values that differ.
 */
package com.prinono.updentalpro.watchDog.properties;

import com.prinono.updentalpro.watchDog.enums.HealthType;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "app.service-watchdog")
public class ServiceWatchdogProperties {

    /**
     * ServiceWatchdogJob reads this on every tick; false skips the whole pass.
     */
    private boolean enabled = true;

    private long checkIntervalMs = 5000L;

    private long commandTimeoutMs = 10000L;

    /**
     * LinkedHashMap keeps the services in the order the configuration lists them.
     */
    private Map<String, WatchServiceConfig> services = new LinkedHashMap<>();

    @Data
    public static class WatchServiceConfig {

        private boolean enabled = true;

        private String description;

        private String serviceName;

        private HealthType healthType = HealthType.HTTP;

        private String healthUrl;

        private String httpMethod = "HEAD";

        private int connectTimeoutMs = 500;

        private int readTimeoutMs = 500;

        private int failureThreshold = 3;

        private long startupTimeoutMs = 30000L;

        private long restartCooldownMs = 60000L;

        /**
         * Ten minutes: 10 * 60 * 1000 = 600000 ms.
         */
        private long recoverWindowMs = 10 * 60 * 1000L;

        private int maxRecoverTimesInWindow = 3;

        private boolean allowRestartWhenRunning = false;

        private boolean useMongoPing = true;

        private long mongoPingIntervalMs = 30000L;
    }
}
