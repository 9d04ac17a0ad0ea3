/*
 * Thread-safe in-memory completion flags, one map keyed by runner class and one keyed by CNC IP,
 * both filled by the event listener. Class flags stay set once marked.
 */
package com.prinono.updentalpro.frame.runnerevent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class RunnerStatusHolder {
    private final Map<Class<?>, Boolean> classStatusMap = new ConcurrentHashMap<>();
    private final Map<String, Boolean> cncIpStatusMap = new ConcurrentHashMap<>();

    // 标记某类任务完成
    public void markCompleted(Class<?> runnerClass) {
        classStatusMap.put(runnerClass, true);
    }

    // 判断某类任务是否完成
    public boolean isCompleted(Class<?> runnerClass) {
        return classStatusMap.getOrDefault(runnerClass, false);
    }

    // 标记某Ip的任务完成
    public void markCompleted(String cncIp) {
        cncIpStatusMap.put(cncIp, true);
    }

    // 判断某Ip的任务是否完成，完成则删除
    public boolean isCompleted(String cncIp) {
        // The IP flag is consumed on read: the first check that sees true removes it, so a second
        // call returns false until the IP is marked again.
        Boolean done = cncIpStatusMap.getOrDefault(cncIp, false);
        if (done) {
            cncIpStatusMap.remove(cncIp);
        }
        return done;
    }
}
