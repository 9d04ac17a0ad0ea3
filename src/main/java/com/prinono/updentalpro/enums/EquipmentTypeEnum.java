/*
 * Enumerates machine models with codes 1 to 10. These codes do not all agree with EquipmentType:
 * C530 is 1 here but 17 there.
 */
package com.prinono.updentalpro.enums;

public enum EquipmentTypeEnum {
    C530(1),C420(2),P53DC(3),P55D(4),
    P55W(5),P54D(6),D500(7),P42Plus(8),P53Plus(9),P54DC(10)

    ;
    public int code;

    EquipmentTypeEnum(int code) {
        this.code = code;
    }
}
