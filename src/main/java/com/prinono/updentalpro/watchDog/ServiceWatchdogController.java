/*
 * Exposes the watchdog over HTTP under /internal/watchdog: reading all service snapshots, running
 * a health check for one service key on demand, and starting a manual recovery, each handled by
 * ServiceWatchdogService.
 */
package com.prinono.updentalpro.watchDog;

import com.prinono.updentalpro.watchDog.result.HealthCheckResult;
import com.prinono.updentalpro.watchDog.result.WatchDogSnapshot;
import com.prinono.updentalpro.watchDog.service.ServiceWatchdogService;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/internal/watchdog")
@RequiredArgsConstructor
public class ServiceWatchdogController {

    private final ServiceWatchdogService serviceWatchdogService;

    @GetMapping("/status")
    public Map<String, WatchDogSnapshot> status() {
        return serviceWatchdogService.snapshots();
    }

    @GetMapping("/check/{serviceKey}")
    public HealthCheckResult checkNow(@PathVariable String serviceKey) {
        return serviceWatchdogService.checkOneNow(serviceKey);
    }

    @PostMapping("/recover/{serviceKey}")
    public Map<String, Object> recover(@PathVariable String serviceKey) {
        // The boolean from the service is the only outcome reported; the response body is built
        // from it and the requested key.
        boolean success = serviceWatchdogService.manualRecover(serviceKey);

        // LinkedHashMap keeps insertion order, so the JSON fields come out as serviceKey, success,
        // message.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("serviceKey", serviceKey);
        result.put("success", success);
        result.put("message", success ? "recover success" : "recover failed");

        return result;
    }
}
