/*
 * Turns task-completion events into flags in the status holder. Both handlers receive every
 * RunnerCompletedEvent, and each acts only on the field it checks, so one event built with a
 * single constructor marks exactly one flag.
 */
package com.prinono.updentalpro.frame.runnerevent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class RunnerStatusListener {
    private final RunnerStatusHolder statusHolder;

    @Autowired
    public RunnerStatusListener(RunnerStatusHolder statusHolder) {
        this.statusHolder = statusHolder;
    }

    /**
     * 监听任务完成事件
     *
     * @param event 任务完成的事件
     */
    @EventListener
    public void handleRunnerCompletion(RunnerCompletedEvent event) {
        if (event.getRunnerClass() != null) {
            statusHolder.markCompleted(event.getRunnerClass());
        }
    }

    /**
     * 监听任务完成事件
     *
     * @param event 任务完成的事件
     */
    @EventListener
    public void handleCncIpCompletion(RunnerCompletedEvent event) {
        // An event whose IP and class were both set through the setters is recorded by both
        // handlers.
        if (event.getCncIp() != null) {
            statusHolder.markCompleted(event.getCncIp());
        }
    }
}
