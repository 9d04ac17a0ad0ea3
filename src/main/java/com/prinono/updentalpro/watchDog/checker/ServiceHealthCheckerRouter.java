/*
 * Picks the checker for a HealthType, using a map built once from every ServiceHealthChecker bean
 * passed in at construction.
 */
package com.prinono.updentalpro.watchDog.checker;

import com.prinono.updentalpro.watchDog.enums.HealthType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ServiceHealthCheckerRouter {

    private final Map<HealthType, ServiceHealthChecker> checkerMap = new EnumMap<>(HealthType.class);

    public ServiceHealthCheckerRouter(List<ServiceHealthChecker> checkers) {
        for (ServiceHealthChecker checker : checkers) {
            // If two checkers report the same type, the later one in the list replaces the
            // earlier.
            checkerMap.put(checker.supportType(), checker);
        }
    }

    public ServiceHealthChecker getChecker(HealthType healthType) {
        ServiceHealthChecker checker = checkerMap.get(healthType);
        // A type with no registered checker fails at lookup instead of returning null.
        if (checker == null) {
            throw new IllegalArgumentException("unsupported health type: " + healthType);
        }
        return checker;
    }
}
