/*
 * Reacts to service stop events by trying to start the named service again. The Spring event
 * thread only queues the work on the shared thread pool; the pool task checks the service state
 * and starts it only when it reports STOPPED.
 */
package com.prinono.updentalpro.frame.listener;

import com.prinono.updentalpro.enums.ServiceRunningStates;
import com.prinono.updentalpro.frame.event.ServiceStopEvent;
import com.prinono.updentalpro.util.WinUtil;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class ServiceEventListener {
    private static final Logger log = LoggerFactory.getLogger(ServiceEventListener.class);

    @Autowired
    private ThreadPoolExecutor threadPoolExecutor;

    @EventListener
    public void handleServiceEventListener(ServiceStopEvent serviceStopEvent) {
        threadPoolExecutor.execute(() -> handleService(serviceStopEvent));
    }

    private void handleService(ServiceStopEvent serviceStopEvent) {
        String serviceName = serviceStopEvent.getServiceName();
        try {
            ServiceRunningStates serviceStatus = WinUtil.getServiceStatusV2(serviceName);

            log.info("开始处理服务关闭事件, serviceName: {}", serviceName);

            // Any other state leaves the service untouched, so a service already running is not
            // started a second time.
            if (serviceStatus != ServiceRunningStates.STOPPED) {
                log.warn("处理服务关闭事件时检测到服务非停止状态, 跳过处理, serviceName: {}", serviceName);
                return;
            }

            WinUtil.startService(serviceName);
        } catch(Exception e) {
            // Failures from the status check or the start are logged here and never reach the
            // event publisher.
            log.error("处理服务关闭事件失败, serviceName: {}, e: ", serviceStopEvent, e);
        }
    }
}
