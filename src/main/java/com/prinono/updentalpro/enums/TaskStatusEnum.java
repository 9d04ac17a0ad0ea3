/*
 * Sync task states numbered 1 to 4 (pending, syncing, success, failure), exposing the number
 * through getMsgType and a Chinese label through getMsg.
 */
package com.prinono.updentalpro.enums;

public enum TaskStatusEnum {

    PENDING(1,"待同步"),
    SYNCING(2,"同步中"),
    SUCCESS(3,"同步成功"),
    FAIL(4,"同步失败");

    private final Integer msgType;

    private final String msg;

    TaskStatusEnum(Integer msgType, String msg) {
        this.msgType = msgType;
        this.msg = msg;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }
}
