/*
 * Queue operation types with codes 1 to 10 and Chinese labels. codeConvertEnum turns an incoming
 * Integer into the matching constant.
 */
package com.prinono.chair.saas.uplink.cncServer.constants;

import java.util.Arrays;

public enum CncOperationTypeEnum {


    TOP(1, "置顶"),

    RESTART(2, "重新加工"),

    REMOVE(3, "移除"),

    FINISH(4, "加工完成"),

    START(5, "开始加工"),

    FAILED(6, "加工失败"),

    QUEUE(7, "立即排队"),

    PAUSE(8, "加工暂停"),

    HAND_FINISH(9, "手动设置加工完成"),
    NO_DEVICE_SPECIFIED_HAND_FINISH(10, "未指定设备手动设置加工已完成");

    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so setCode and setMsg change them for every
     * caller in the JVM. codeConvertEnum then matches against the changed code.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    CncOperationTypeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    /**
     * 将integer转枚举
     */
    public static CncOperationTypeEnum codeConvertEnum(Integer type) {
        // Returns early on null, because comparing with the int code at the next step would unbox
        // type and throw NullPointerException.
        if (null == type) {
            return null;
        }
        // Linear scan in declaration order. For example, 5 gives START, and 11 or any other
        // unlisted code gives null.
        return Arrays.stream(values()).filter(e -> e.getCode() == type).findFirst().orElse(null);

    }


}
