package com.prinono.chair.saas.uplink.cncServer.constants;

/**
 * cam队列状态
 */
public enum CncCamQueueStatusEnum {
    CNCING(0, "加工中"),
    INLINE(1, "已上料"),
    WAITINGFILL(2, "未上料"),
    FINISHED(3, "加工完成");

    private final int status;

    private final String msg;

    CncCamQueueStatusEnum(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
