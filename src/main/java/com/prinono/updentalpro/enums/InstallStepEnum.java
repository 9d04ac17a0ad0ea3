/*
 * Install steps numbered 1 to 7 in declaration order.
 */
package com.prinono.updentalpro.enums;

public enum InstallStepEnum {
    CONFIGURE_LANGUAGE(1),

    CHOOSE_THE_NETWORK_SERVICE_ENVIRONMENT_TO_USE(2),

    LOGIN_AND_REGISTRATION(3),

    WHAT_TO_DO_WITH_SOREAL(4),

    Configure_equipment_and_materials(5),

    CONNECT_YOUR_DEVICE(6),

    INSTALLING_SOFTWARE(7);


    public final int code;

    InstallStepEnum(int code) {
        this.code = code;
    }

    /**
     * Indexes values() at length minus 2, so with seven constants it returns the sixth,
     * CONNECT_YOUR_DEVICE, not INSTALLING_SOFTWARE. Adding or reordering constants changes the
     * result.
     */
    public static InstallStepEnum getLastStepEnum() {
        return InstallStepEnum.values()[InstallStepEnum.values().length - 2];
    }
}
