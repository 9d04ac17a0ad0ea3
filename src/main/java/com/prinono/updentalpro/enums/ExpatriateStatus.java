/*
 * Statuses of an expatriated design order, each pairing an Integer code with a description. Codes
 * 0 to 5 run from not received through revoked, 10 marks a completed delivery and -1 a failed one.
 * needSyncStatus builds the subset of codes that is synced to the platform.
 */
package com.prinono.updentalpro.enums;

import java.util.ArrayList;
import java.util.List;

public enum ExpatriateStatus {

    NOT_RECEIVE(0,"0未接单"),

    RECEIVED(1,"1已接单"),

    MAKING(2,"2制作中"),

    FINISH(3,"3已完成"),

    REFUSED(4,"4已拒绝"),

    REVOKE(5,"5已撤销"),

    /**
     * 已完成交付
     */
    SUCCESS(10,"已完成交付"),


    /**
     * 交付失败
     */
    FAILED(-1,"交付失败");

    private Integer status;

    private String desc;

    public Integer getStatus() {
        return status;
    }

    /**
     * Setters change the shared enum constant, so a new value is seen by every caller.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    ExpatriateStatus(Integer status, String desc) {
        this.status = status;
        this.desc = desc;
    }


    /**
     * 需要向平台同步的设计方订单状态
     * @return 平台订单状态
     */
    public static List<Integer> needSyncStatus() {
        // Builds a new list on each call holding every code except SUCCESS (10), plus a trailing
        // null, so contains(null) is true for a record with no status.
        List<Integer> needSyncStatus = new ArrayList<>();
        needSyncStatus.add(ExpatriateStatus.NOT_RECEIVE.getStatus());
        needSyncStatus.add(ExpatriateStatus.RECEIVED.getStatus());
        needSyncStatus.add(ExpatriateStatus.MAKING.getStatus());
        needSyncStatus.add(ExpatriateStatus.FINISH.getStatus());
        needSyncStatus.add(ExpatriateStatus.REFUSED.getStatus());
        needSyncStatus.add(ExpatriateStatus.REVOKE.getStatus());
        needSyncStatus.add(ExpatriateStatus.FAILED.getStatus());
        needSyncStatus.add(null);
        return needSyncStatus;
    }
}
