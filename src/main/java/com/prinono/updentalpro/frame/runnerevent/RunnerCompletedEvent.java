/*
 * Spring application event reporting that a task finished, identified either by its runner class
 * or by a CNC IP. Each constructor sets one of the two and leaves the other null; the listeners
 * rely on this to decide which status to record.
 */
package com.prinono.updentalpro.frame.runnerevent;

import org.springframework.context.ApplicationEvent;

public class RunnerCompletedEvent extends ApplicationEvent {

    private Class runnerClass;

    private String cncIp;

    public RunnerCompletedEvent(Object source, Class runnerClass) {
        super(source);
        this.runnerClass = runnerClass;
    }

    public RunnerCompletedEvent(Object source, String cncIp) {
        super(source);
        this.cncIp = cncIp;
    }

    /**
     * 获取完成的任务类型Class
     */
    public Class getRunnerClass() {
        return runnerClass;
    }

    public void setRunnerClass(Class runnerClass) {
        this.runnerClass = runnerClass;
    }

    /**
     * 获取完成的任务Ip
     */
    public String getCncIp() {
        return cncIp;
    }

    public void setCncIp(String cncIp) {
        this.cncIp = cncIp;
    }
}
