/*
 * Checks a service by sending one HTTP request to its configured health URL and turning the status
 * code or the failure into an UP or DOWN result with the elapsed milliseconds. The runtime state
 * and force flag are accepted but not used, so every call makes a fresh request.
 */
package com.prinono.updentalpro.watchDog.checker;

import com.prinono.updentalpro.watchDog.enums.HealthType;
import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties;
import com.prinono.updentalpro.watchDog.result.HealthCheckResult;
import com.prinono.updentalpro.watchDog.result.ServiceRuntimeState;

import java.net.HttpURLConnection;
import java.net.URL;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class HttpServiceHealthChecker implements ServiceHealthChecker {

	@Override
	public HealthType supportType() {
		return HealthType.HTTP;
	}

	@Override
	public HealthCheckResult check(String serviceKey, ServiceWatchdogProperties.WatchServiceConfig config,
			ServiceRuntimeState runtimeState, boolean force) {
		long start = System.currentTimeMillis();
		HttpURLConnection conn = null;

		try {
			// A null or blank URL fails without opening a connection and is labelled plain "http"
			// rather than "http-" plus the method.
			if (config.getHealthUrl() == null || config.getHealthUrl().trim().isEmpty()) {
				return HealthCheckResult.down(serviceKey, config.getServiceName(), "http",
						System.currentTimeMillis() - start, "healthUrl is empty");
			}

			conn = (HttpURLConnection) new URL(config.getHealthUrl()).openConnection();
			conn.setRequestMethod(config.getHttpMethod());
			conn.setConnectTimeout(config.getConnectTimeoutMs());
			conn.setReadTimeout(config.getReadTimeoutMs());
			conn.setUseCaches(false);

			// getResponseCode sends the request, so refused connections and timeouts throw here
			// and are handled by the catch block.
			int code = conn.getResponseCode();
			long cost = System.currentTimeMillis() - start;

			// Only 2xx counts as healthy: 204 gives UP, while 404 or 500 gives DOWN with the code
			// in the message.
			if (code >= 200 && code < 300) {
				return HealthCheckResult.up(serviceKey, config.getServiceName(), "http-" + config.getHttpMethod(), cost,
						"http code: " + code);
			}

			return HealthCheckResult.down(serviceKey, config.getServiceName(), "http-" + config.getHttpMethod(), cost,
					"http code: " + code);

		} catch (Exception e) {
			// Any exception, including a bad URL or a timeout, becomes DOWN with the exception
			// class and message.
			long cost = System.currentTimeMillis() - start;
			return HealthCheckResult.down(serviceKey, config.getServiceName(), "http-" + config.getHttpMethod(), cost,
					e.getClass().getSimpleName() + ": " + e.getMessage());
		} finally {
			// The connection is released on every path once it was opened, including the early
			// returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
