/*
 * Models a service's run state as seven constants with codes 1 to 7, and lets callers map a
 * numeric code back to its constant or test it against the set of all codes.
 */
package com.prinono.updentalpro.enums;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 用于表示服务的当前状态
 *
 */
public enum ServiceRunningStates {
    STOPPED(1),            // 服务已停止
    START_PENDING(2),      // 服务正在启动
    STOP_PENDING(3),       // 服务正在停止
    RUNNING(4),            // 服务正在运行
    CONTINUE_PENDING(5),   // 服务正在从暂停状态恢复
    PAUSE_PENDING(6),      // 服务正在暂停
    PAUSED(7);             // 服务已暂停

    private final int code;

    /**
     * Filled once at class load from every constant's code, so it holds exactly 1 to 7; it is
     * public and not final.
     */
    public static Set<Integer> allStatus = Arrays.stream(ServiceRunningStates.values())
            .map(e -> e.code).collect(Collectors.toSet());


    ServiceRunningStates(int code) {
        this.code = code;
    }

    /**
     * Scans values() linearly; a code outside 1 to 7, such as 0 or 8, throws
     * IllegalArgumentException instead of returning null.
     */
    public static ServiceRunningStates fromCode(int code) {
        for (ServiceRunningStates status : ServiceRunningStates.values()) {
            if (status.code == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("未知状态码: " + code);
    }
}
