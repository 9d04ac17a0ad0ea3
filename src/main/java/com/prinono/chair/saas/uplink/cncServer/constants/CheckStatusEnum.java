/*
 * Check outcomes for loading material into a silo. Each has an integer type and a Chinese message,
 * and the two static lookups convert between them.
 */
package com.prinono.chair.saas.uplink.cncServer.constants;

public enum CheckStatusEnum {

    SUCCESS(1, "成功"),
    IS_BEING_PROCESSED(2, "当前料仓正在加工中,无法装料"),
    THERE_IS_ALREADY_ONE_IN_THE_SILO(3, "料仓里已有"),
    ;

    public final int type;

    public final String mark;

    CheckStatusEnum(int type, String mark) {
        this.type = type;
        this.mark = mark;
    }

    /**
     * Matches by substring, not equality. The first constant in declaration order whose mark
     * occurs anywhere in the given text wins. For example, a message that embeds "料仓里已有" plus
     * extra detail yields 3. No match yields 0, and a null argument throws NullPointerException.
     */
    public static int getTypeByMark(String mark) {
        for (CheckStatusEnum value : CheckStatusEnum.values()) {
            if (mark.contains(value.mark)) {
                return value.type;
            }
        }
        return 0;
    }

    /**
     * Despite the name, this maps a type code to its message. For example, 2 gives the
     * IS_BEING_PROCESSED text, and an unknown code gives null.
     */
    public static String getTypeByCode(int equipmentType) {
        for (CheckStatusEnum value : CheckStatusEnum.values()) {
            if (value.type == equipmentType) {
                return value.mark;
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
