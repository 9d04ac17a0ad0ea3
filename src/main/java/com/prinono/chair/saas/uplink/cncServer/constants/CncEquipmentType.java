/*
 * Equipment type codes stored as strings "1" to "19". The mark in each constant's comment matches
 * the mark that EquipmentTypeEnum pairs with the same numeric type. For example, P53 is "1" here
 * and EquipmentTypeEnum.P53 is (1, "2-4").
 */
package com.prinono.chair.saas.uplink.cncServer.constants;

/**
 * Constants are Strings, not ints. Comparing them with EquipmentTypeEnum.type needs a conversion
 * such as String.valueOf. Some names differ from the enum: C420 pairs with C42, and P55W pairs
 * with I5 at code 5 and mark "2-15".
 */
public class CncEquipmentType {
    /**
     * 2-4
     */
    public static final String P53 = "1";

    /**
     * 1-9
     */
    public static final String C420 = "2";

    /**
     * 2-7
     */
    public static final String P53DC = "3";

    /**
     * 2-14
     */
    public static final String P55D = "4";

    /**
     * 2-15
     */
    public static final String P55W = "5";

    /**
     * 2-11
     */
    public static final String P54D = "6";

    /**
     * 2-17
     */
    public static final String D500 = "7";

    /**
     * 1-18
     */
    public static final String P42Plus = "8";

    /**
     * 2-19
     */
    public static final String P53Plus = "9";

    /**
     * 2-16
     */
    public static final String P54DC = "10";

    /**
     * 1-8
     */
    public static final String P42 = "11";

    /**
     * 1-1
     */
    public static final String P4 = "12";

    /**
     * 1-5
     */
    public static final String P41 = "13";

    /**
     * 2-2
     */
    public static final String P5 = "14";

    /**
     * 2-3
     */
    public static final String P52 = "15";

    /**
     * 2-20
     */
    public static final String I5PRO = "16";

    /**
     * 2-10
     */
    public static final String C530 = "17";

    /**
     * 2-12
     */
    public static final String P53R = "18";

    /**
     * 2-13
     */
    public static final String P53RDC = "19";

}
