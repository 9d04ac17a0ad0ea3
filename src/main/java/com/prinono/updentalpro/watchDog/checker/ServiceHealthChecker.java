/*
 * Contract for one kind of health check: supportType names the HealthType it handles, and check
 * returns a result and may read or update the runtime state.
 */
package com.prinono.updentalpro.watchDog.checker;

import com.prinono.updentalpro.watchDog.enums.HealthType;
import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties;
import com.prinono.updentalpro.watchDog.result.HealthCheckResult;
import com.prinono.updentalpro.watchDog.result.ServiceRuntimeState;

public interface ServiceHealthChecker {

	HealthType supportType();

	HealthCheckResult check(String serviceKey, ServiceWatchdogProperties.WatchServiceConfig config,
			ServiceRuntimeState runtimeState, boolean force);
}
