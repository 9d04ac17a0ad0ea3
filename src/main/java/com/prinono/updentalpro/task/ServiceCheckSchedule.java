/*
 * Checks two Windows services on a common-pool thread and publishes a ServiceStopEvent naming each
 * one that WinUtil reports stopped.
 */
package com.prinono.updentalpro.task;

import com.prinono.updentalpro.enums.ServiceRunningStates;
import com.prinono.updentalpro.frame.event.ServiceStopEvent;
import com.prinono.updentalpro.util.WinUtil;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class ServiceCheckSchedule {
    private static final Logger log = LoggerFactory.getLogger(ServiceCheckSchedule.class);

    /**
     * Services are checked, and their events published, in this order.
     */
    private final String[] CHECK_LIST = {
            "soreal-minio-server",
            "soreal-db-server"
    };

    @Autowired
    private ApplicationEventPublisher eventPublisher;


    /**
     * 服务检测，有服务未启动就发通知
     */
    private void serviceCheck() {
        // runAsync without an executor uses ForkJoinPool.commonPool, and the returned future is
        // not kept, so serviceCheck returns at once.
        CompletableFuture.runAsync(() -> {
            for (String serviceName : CHECK_LIST) {
                // A failed lookup is logged for that service and the loop moves on to the next
                // name.
                try {
                    ServiceRunningStates serviceStatus = WinUtil.getServiceStatusV2(serviceName);
                    if (serviceStatus == ServiceRunningStates.STOPPED) {
                        // The event's source is this component and its payload is the service
                        // name.
                        ServiceStopEvent event = new ServiceStopEvent(this, serviceName);
                        eventPublisher.publishEvent(event);
                    }
                } catch (Exception e) {
                    log.error("检测服务状态失败, 服务名: {}, exception: ", serviceName, e);
                }
            }
        });
    }
}
