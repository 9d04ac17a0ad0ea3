/*
 * Maps machine models to a numeric type and a two-part mark string such as "2-4". Lookups run in
 * both directions: mark to type returns 0 on failure, and type to mark returns null on failure.
 */
package com.prinono.updentalpro.enums;

public enum  EquipmentType {
    P53(1,"2-4"),C42(2,"1-9"),P53DC(3,"2-7"),
    P55D(4,"2-14"),I5(5,"2-15"),P54D(6,"2-11"),D500(7,"2-17"),
    P42Plus(8,"1-18"),P53Plus(9,"2-19"), P42(11,"1-8"), P4(12,"1-1"), P41(13,"1-5"),

    P5(14,"2-2"),P52(15,"2-3"),I5PRO(16,"2-20"),

    C530(17,"2-10"),P53R(18,"2-12"),P53RDC(19,"2-13"),

    ;

    public final int type;
    public final String mark;

    EquipmentType(int type, String mark) {
        this.type = type;
        this.mark = mark;
    }

    /**
     * Trims the mark and keeps only its first two dash-separated parts before matching. For
     * example, "2-4-7" resolves like "2-4" to 1. Null, blank, single-part or unknown marks return
     * 0.
     */
    public static int getTypeByMark(String mark) {
        if (mark == null || mark.trim().isEmpty()) {
            return 0;
        }
        String[] split = mark.trim().split("-");
        if (split.length < 2) {
            return 0;
        }
        mark = split[0] + "-" + split[1];
        for (EquipmentType equipmentTypeEnum : EquipmentType.values()) {
            if (equipmentTypeEnum.mark.equals(mark)) {
                return equipmentTypeEnum.type;
            }
        }
        return 0;
    }

    /**
     * Reverse lookup from type to mark. An unused type such as 10 returns null.
     */
    public static String getTypeByCode(int equipmentType) {
        for (EquipmentType equipmentTypeEnum : EquipmentType.values()) {
            if (equipmentTypeEnum.type == equipmentType) {
                return equipmentTypeEnum.mark;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getMark() {
        return mark;
    }
}
