/*
 * Equipment status codes 1 to 6, from OFFLINE through ACTIONING.
 */
package com.prinono.chair.saas.uplink.cncServer.constants;

public enum EquipmentStatusEnum {
    OFFLINE(1), FREE(2), FAULT(3), PROCESSING(4), CALIBRATION(5), ACTIONING(6);

    public final int code;

    EquipmentStatusEnum(int code) {
        this.code = code;
    }
}
