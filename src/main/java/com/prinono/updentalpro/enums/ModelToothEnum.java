/*
 * Model part types for upper and lower teeth and gums, a matrix, a scheme description and
 * scan-derived models. The type values run 1 to 9 in declaration order.
 */
package com.prinono.updentalpro.enums;

public enum ModelToothEnum {

    up_tooth(1),
    up_gums(2),
    down_tooth(3),
    down_gums(4),
    matrix(5),
    /**
     * 口扫方案描述
     */
    scheme_description(6),


    /**
     * 上牙颊(上面口扫)
     */
    up_tooth_gums(7),
    /**
     * 下牙颊(下面口扫)
     */
    down_tooth_gums(8),
    /**
     * 下牙3d模型修补后的模型(只给加工用的)
     */
    down_3d_model(9);


    /**
     * Type is stored explicitly, so reordering constants would not change a stored value, though
     * it would change ordinal().
     */
    public final int type;


    ModelToothEnum(int type) {
        this.type = type;
    }
}
