/*
 * Enumerates shade systems by integer type and display text. It offers a null-tolerant lookup from
 * type to text and a list of the built-in systems.
 */
package com.prinono.updentalpro.enums;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * <color_type=1>customize(自定义)</color_type>
 *             <color_type=2>VITA16</color_type>
 *             <color_type=3>VITA26</color_type>
 *             <color_type=4>BLEACH</color_type>
 */

public enum ColorInfoTypeEnum {
    CUSTOMIZE(1,"Customize"),
    VITA16(2,"VITA16"),
    VITA26(3,"VITA26"),
    BLEACH(4,"BLEACH"),
    ;



    public Integer type;

    public String msg;

    ColorInfoTypeEnum(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }


    /**
     * Uses Objects.equals, so a null type matches nothing instead of throwing. An unknown or null
     * type falls through to an empty string rather than null.
     */
    public static String getMsgByType(Integer type){

        for (ColorInfoTypeEnum value : ColorInfoTypeEnum.values()) {
            if(Objects.equals(value.type,type)){
                return value.msg;
            }
        }

        return "";
    }

    /**
     * Returns [2, 3, 4], every type except CUSTOMIZE. Arrays.asList gives a fixed-size list, so
     * callers cannot add or remove entries.
     */
    public static List<Integer> sysType(){
        return Arrays.asList(VITA16.type,VITA26.type,BLEACH.type);
    }


}
