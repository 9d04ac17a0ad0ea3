/*
 * Runs the watchdog on a fixed schedule: each tick checks the global enabled flag and, when it is
 * on, hands the whole pass to ServiceWatchdogService.checkAll.
 */
package com.prinono.updentalpro.watchDog.job;

import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties;
import com.prinono.updentalpro.watchDog.service.ServiceWatchdogService;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ServiceWatchdogJob {

    private static final Logger log = LoggerFactory.getLogger(ServiceWatchdogJob.class);

    private final ServiceWatchdogProperties properties;
    private final ServiceWatchdogService serviceWatchdogService;

    /**
     * fixedDelay counts from the end of one run, so passes never overlap and a slow check pushes
     * the next one back by its own duration.
     */
    @Scheduled(fixedDelay = 1000L)
    public void run() {
        if (!properties.isEnabled()) {
            return;
        }
        try {
            serviceWatchdogService.checkAll();
        } catch (Exception e) {
            log.error("service watchdog job execute failed", e);
        }
    }
}
