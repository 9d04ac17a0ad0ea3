package com.prinono.updentalpro.frame.event;

import org.springframework.context.ApplicationEvent;

/**
 * Windows服务停止事件
 */
public class ServiceStopEvent extends ApplicationEvent {

    private final String serviceName;

    public ServiceStopEvent(Object source, String serviceName) {
        super(source);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
