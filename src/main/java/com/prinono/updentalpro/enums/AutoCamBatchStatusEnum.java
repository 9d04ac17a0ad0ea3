/*
 * Enumerates auto-CAM batch states with integer codes 0 to 3.
 */
package com.prinono.updentalpro.enums;

public enum AutoCamBatchStatusEnum {
    IN_PROGRESS(0),
    TO_BE_CONFIRMED(1),
    COMPLETED(2),
    FAIL(3),
    ;

    public final int code;

    AutoCamBatchStatusEnum(int code) {
        this.code = code;
    }

}
