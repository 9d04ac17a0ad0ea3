/*
 * Enumerates blank shapes with integer types 1 to 4.
 */
package com.prinono.updentalpro.enums;

public enum BlankShapeEnum {
    /** 圆形*/
    ROUND(1),
    /** 圆角*/
    CHUNK(2),
    /** 方形*/
    SQUARE(3),
    /** 立柱*/
    PILLAR(4);

    public int type;

    BlankShapeEnum(int type) {
        this.type = type;
    }
}
