/*
 * Order types with a code, a Chinese message and, for Repair and Orthodontics only, a scan type.
 * getByCode defaults unknown codes to Repair. translateOrderType turns a code into Chinese or
 * English text, and transformOrderType remaps some codes to another numbering.
 */
package com.prinono.updentalpro.enums;

import java.util.Objects;

public enum OrderTypeEnum {

    Repair(0, "修复", "REPAIR"),

    Orthodontics(2, "正畸", "ORTHO"),
    
    Plant(3, "种植", null),

    Medit(4, "Medit", null),

    FullMouth(5, "全口", null),

    Nest(6, "仅排版", null),


    ;

    public Integer code;
    public String msg;
    public String scanType;

    OrderTypeEnum(int code, String msg, String scanType) {
        this.code = code;
        this.msg = msg;
        this.scanType = scanType;
    }

    /**
     * Unboxes each stored Integer to compare. Any unlisted code, such as 1, returns Repair, never
     * null.
     */
    public static OrderTypeEnum getByCode(int code) {
        for (OrderTypeEnum value : OrderTypeEnum.values())
            if (value.code == code) {
                return value;
            }
        return Repair;
    }

    /**
     * 翻译工单类型
     *
     * @param orderTypeCode 订单类型编码
     * @param prefix        语言前缀
     * @return 翻译后的工单类型
     */
    public static String translateOrderType(Integer orderTypeCode, String prefix) {
        if (null == orderTypeCode) {
            return "Unknown";
        }
        OrderTypeEnum orderTypeEnum = OrderTypeEnum.getByCode(orderTypeCode);

        // Only the exact string "zh-cn" selects Chinese; "zh-CN" or null gives English.
        boolean isChinese = "zh-cn".equals(prefix);

        // getByCode never returns null, so requireNonNull passes here. Medit and Nest reach
        // default and give "Unknown Type" in both languages.
        switch ((Objects.requireNonNull(orderTypeEnum))) {
            case Repair:
            	return isChinese ? Repair.msg : "Restoration";
            case Orthodontics:
            	return isChinese ? Orthodontics.msg : "Orthodontics";
            case Plant:
            	return isChinese ? Plant.msg : "Plant";
            case FullMouth:
            	return isChinese ? FullMouth.msg : "Full Mouth";
            default:
                return "Unknown Type";
        }
    }

    /**
     * Maps 2 to 3, 3 to 5 and 5 to 6, and leaves other codes unchanged. The chain tests only the
     * original value, so 2 becomes 3, not 5. A null argument throws NullPointerException.
     */
    public static Integer transformOrderType(Integer orderType) {
        if (orderType.equals(OrderTypeEnum.Orthodontics.code)) {
            orderType = 3;
        } else if (orderType.equals(OrderTypeEnum.Plant.code)) {
            orderType = 5;
        } else if (orderType.equals(OrderTypeEnum.FullMouth.code)) {
            orderType = 6;
        }

        return orderType;
    }
}
