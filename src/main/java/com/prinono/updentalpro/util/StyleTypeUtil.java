package com.prinono.updentalpro.util;

import com.prinono.updentalpro.enums.StyleTypeEnum;

import java.util.Objects;

/**
 * 样式类型判断
 */
public class StyleTypeUtil {

    public static boolean isInlay(Integer styleType) {
        return is(styleType, StyleTypeEnum.TOOTH_INLAY_TYPE, StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE);
    }

    public static boolean isVeneer(Integer styleType) {
        return is(styleType, StyleTypeEnum.TOOTH_VENEER_TYPE, StyleTypeEnum.UltraThinVeneer);
    }

    public static boolean isWax(Integer styleType) {
        return is(styleType, StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE, StyleTypeEnum.TOOTH_WAX_BRIDGE_TYPE);
    }

    public static boolean isBridge(Integer styleType) {
        return is(styleType, StyleTypeEnum.TOOTH_BRIDGE_TYPE);
    }

    /**
     * 种植类型(个性化基台、螺丝固位)
     */
    public static boolean isPlant(Integer styleType) {
        StyleTypeEnum type = styleType == null ? null : StyleTypeEnum.getByCode(styleType);
        return type != null && Objects.equals(type.type, 2);
    }

    private static boolean is(Integer styleType, StyleTypeEnum... types) {
        for (StyleTypeEnum type : types) {
            if (type.code.equals(styleType)) {
                return true;
            }
        }
        return false;
    }
}
