/*
 * Enumerates per-item auto-CAM states. Unlike the batch states, failure is code 2 and completion
 * is code 3.
 */
package com.prinono.updentalpro.enums;

public enum AutoCamStatusEnum {

    IN_PROGRESS(0),
    TO_BE_CONFIRMED(1),
    CAM_FAIL(2),

    COMPLETED(3),

    OBSOLETE(4)
    ;

    public final int code;

    AutoCamStatusEnum(int code) {
        this.code = code;
    }
}
