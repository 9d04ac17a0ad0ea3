/*
 * NC job statuses 0 to 6 with messages, a lookup by code that never returns null, and two fixed
 * code lists.
 */
package com.prinono.updentalpro.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum NCStatusEnum {
    NOT_STARTED(0, "未开始"),
    IN_PROGRESS(1, "进行中"),
    COMPLETED(2, "完成"),
    PAUSED(3, "暂停"),
    FAILED(4, "失败"),
    SUSPENDED(5, "挂起"),
    Cancelled(6, "已取消"),
    ;

    public final int code;
    public final String msg;

    NCStatusEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Unknown codes fall back to NOT_STARTED rather than null; for example, 9 gives NOT_STARTED.
     */
    public static NCStatusEnum getByCode(int code) {
        for (NCStatusEnum value : NCStatusEnum.values()) {
            if (value.code == code) {
                return value;
            }
        }
        return NOT_STARTED;
    }

    /**
     * Returns a new modifiable list [0, 1].
     */
    public static List<Integer> autoCamJudgeNcCounts() {
        List<Integer> list = new ArrayList<>();
        list.add(NOT_STARTED.code);
        list.add(NCStatusEnum.IN_PROGRESS.code);
        return list;
    }

    /**
     * Returns [0, 1, 3] (not started, in progress, paused) as a fixed-size list, so add or remove
     * throws UnsupportedOperationException.
     */
    public static List<Integer> inMill() {
        return Arrays.asList(NOT_STARTED.code, NCStatusEnum.IN_PROGRESS.code, PAUSED.code);
    }
}
