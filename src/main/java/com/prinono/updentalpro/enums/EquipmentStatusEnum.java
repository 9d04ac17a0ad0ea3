/*
 * Enumerates machine states, from offline to in motion, as immutable code and description pairs
 * coded 1 to 6, with getters.
 */
package com.prinono.updentalpro.enums;

public enum EquipmentStatusEnum {
    OFFLINE(1,"离线"),
    FREE(2,"空闲"),
    FAULT(3,"故障"),
    PROCESSING(4,"加工中"),
    CALIBRATION(5,"校准中"),
    ACTIONING(6,"动作中"),
    ;
    public final int code;
    public final String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    EquipmentStatusEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
