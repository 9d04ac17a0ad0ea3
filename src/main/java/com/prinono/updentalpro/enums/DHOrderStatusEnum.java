/*
 * Enumerates order states, each with a status code and a description, and derives the list of
 * statuses that need syncing.
 */
package com.prinono.updentalpro.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum DHOrderStatusEnum {
    DEFAULT_STATUS(0, "未接单"),
    RECEIVED(1, "已接单"),
    REFUSED(2, "拒绝接单"),
    FINISHED(3, "订单已完成"),

    ;

    private int status;
    private String desc;

    DHOrderStatusEnum(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * Streams every status and drops DEFAULT_STATUS, giving [1, 2, 3]. A newly added constant
     * joins this list without further changes.
     */
    public static List<Integer> needSys(){
        return Arrays.stream(DHOrderStatusEnum.values())
                .map(DHOrderStatusEnum::getStatus)
                .filter(t->t!=DEFAULT_STATUS.getStatus())
                .collect(Collectors.toList());
    }


    public int getStatus() {
        return status;
    }
}
