/*
 * Catalogue of restoration style types. Each constant carries a numeric code, a Chinese label, a
 * name, a type group, plant-only and common flags, a default offset distance as text and an
 * optional Medit part type. Static helpers filter the constants into style lists by order type,
 * look entries up by code or Medit type, and classify codes as pontoon, bridge or temporary
 * repair. Every helper scans values() in declaration order, so reordering the constants reorders
 * the lists they return.
 */
package com.prinono.updentalpro.enums;

import com.alibaba.fastjson.annotation.JSONType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 样式类型
 */
@JSONType(serializeEnumAsJavaBean = true)
public enum StyleTypeEnum {

    /**
     * 样式类型:全冠
     */
    TOOTH_FULLCROWN_TYPE(2, "全冠", "FullcrownType", 0, false, true, "2.8", "CROWN"),
    /**
     * 样式类型:嵌体
     */
    TOOTH_INLAY_TYPE(7, "嵌体", "InlayType", 0, false, true, "2.8", "INLAY"),
    /**
     * 样式类型:贴面
     */
    TOOTH_VENEER_TYPE(9, "贴面", "veneerType", 0, false, true, "2.8", "VENEER"),
    /**
     * 样式类型:
     * 高嵌体, 样式与嵌体一致，处理方式 与嵌体一致
     */
    TOOTH_HIGH_INLAY_TYPE(8, "高嵌体", "HighInlayType", 0, false, true, "2.8", "ONLAY"),

    /**
     * Plant-only and common, so it reaches the common list only for plant orders; it maps to Medit
     * part CUSTOM_ABUTMENT.
     */
    TOOTH_PERSONALIZE_ABUTMENT_TYPE(13, "个性化基台", "PersonalizeAbutmentType", 2, true, true, "2.8", "CUSTOM_ABUTMENT"),

    /**
     * 样式类型:齿桥
     */
    TOOTH_BRIDGE_TYPE(0, "齿桥", "BridgeType", 1, false, false, "3.5", null),

    /**
     * Plant-only but not common; both getTempRepairType and isBridge count its code 15.
     */
    TOOTH_SCREWRETAINED_TYPE(15, "螺丝固位", "ScrewretainedType", 2, true, false, "2.8", null),

    /**
     * 样式类型:回切冠
     */
    TOOTH_CROWNBACKCUT_TYPE(3, "回切冠", "CrownbackcutType", 0, false, false, "2.8", null),

    /**
     * 样式类型:内冠桥体
     */
    TOOTH_INNERCROWN_BRIDGE_TYPE(4, "内冠桥体", "InnercrownBridgeType", 0, false, false, "3.5", null),


    /**
     * 样式类型:回切冠桥体
     */
    TOOTH_CROWNBACKCUT_BRIDGE_TYPE(6, "回切冠桥体", "CrownbackcutBridgeType", 0, false, false, "3.5", null),

    /**
     * Neither common nor plant-only, yet both style-list methods remove it by name, so it never
     * appears in either list.
     */
    TOOTH_WAX_FULLCROWN_TYPE(10, "蜡型全冠", "WaxFullcrownType", 0, false, false, "2.8", null),
    /**
     * 样式类型:杆卡
     */
    TOOTH_ROD_CLAMP_TYPE(14, "杆卡", "RodClampType", 1, true, false, "3.5", null),

    TOOTH_WAX_BRIDGE_TYPE(12, "蜡型桥体", "WaxBridgeType", 0, false, false, "3.5", null),

    /**
     * 样式类型:内冠
     */
    TOOTH_INNERCROWN_TYPE(1, "内冠", "InnercrownType", 0, false, false, "2.8", "COPING"),

    /**
     * 样式类型:全冠桥体
     */
    TOOTH_FULLCROWN_BRIDGE_TYPE(5, "全冠桥体", "FullcrownBridgeType", 0, false, false, "3.5", null),

    /**
     * Codes 100 to 103 are flagged common and plant-only, but both style-list methods remove them
     * by name, so only getByCode and getAllOnlyPlant return them.
     */
    AnatomicalBridge(100, "解剖桥", "AnatomicalBridge", 0, true, true, "2.8", null),

    UltraThinVeneer(101, "超薄贴面", "UltraThinVeneer", 0, true, true, "2.8", null),

    PerforatedCrown(102, "开孔冠", "PerforatedCrown", 0, true, true, "2.8", null),

    PlantingBridge(103, "种植桥", "PlantingBridge", 0, true, true, "2.8", null);

    public Integer code;

    public String msg;

    /**
     * style_type的name
     */
    public String name;

    /**
     * 类型
     */
    public Integer type;
    /**
     * 是否种植的类型
     */
    public Boolean onlyPlant;

    /**
     * 是否为常用类型
     */
    public Boolean isCommon;

    /**
     * 默认offsetDistance（外扩距离)
     */
    public String cleaningSpace;

    /**
     * Medit部件类型
     */
    public String meditType;


    /**
     * The int code is autoboxed into the Integer field; the helpers unbox isCommon and onlyPlant,
     * so those flags must not be null.
     */
    StyleTypeEnum(int code, String msg, String name, Integer type, Boolean onlyPlant, Boolean isCommon, String cleaningSpace, String meditType) {
        this.code = code;
        this.msg = msg;
        this.name = name;
        this.type = type;
        this.onlyPlant = onlyPlant;
        this.isCommon = isCommon;
        this.cleaningSpace = cleaningSpace;
        this.meditType = meditType;
    }



    /**
     * 获取默认外扩距离
     * @return
     */
    public BigDecimal getOffsetDistance() {
        // hasText rejects null, empty and whitespace-only text and returns null; otherwise the
        // text is parsed, e.g. "3.5" for TOOTH_BRIDGE_TYPE gives 3.5, and non-numeric text makes
        // the constructor throw NumberFormatException.
        if(StringUtils.hasText(cleaningSpace)) {
            return new BigDecimal(cleaningSpace);
        }
        return null;
    }

    /**
     * Keeps only common entries; a plant order drops the rod clamp, any other order drops
     * plant-only entries. A non-plant order yields codes 2, 7, 9, 8; a plant order yields those
     * plus 13, since the 100-range entries are removed afterwards.
     */
    public static List<StyleTypeEnum> getCommonStylesByOrderType(Integer orderType) {
        List<StyleTypeEnum> result = new ArrayList<>();
        for (StyleTypeEnum styleTypeEnum : StyleTypeEnum.values()) {
            if(styleTypeEnum.isCommon) {
                if(Objects.equals(orderType, OrderTypeEnum.Plant.code)) {
                    if(styleTypeEnum.code != TOOTH_ROD_CLAMP_TYPE.code) {
                        result.add(styleTypeEnum);
                    }
                } else {
                    if(!styleTypeEnum.onlyPlant) {
                        result.add(styleTypeEnum);
                    }
                }
            }
        }
        // List.remove(Object) drops the first match and does nothing when the entry is absent, so
        // these removals are harmless in either branch.
        result.remove(AnatomicalBridge);
        result.remove(UltraThinVeneer);
        result.remove(PerforatedCrown);
        result.remove(PlantingBridge);
        result.remove(TOOTH_WAX_FULLCROWN_TYPE);
        result.remove(TOOTH_WAX_BRIDGE_TYPE);
        return result;
    }

    /**
     * 获取所有生产类型
     * @return
     */
    public static List<StyleTypeEnum> getUnCommonStylesByOrderType(Integer orderType) {
        List<StyleTypeEnum> result = new ArrayList<>();

        // Same filter as the common list but without the isCommon check: a non-plant order yields
        // the ten entries that are neither plant-only nor wax, and a plant order yields twelve,
        // adding codes 13 and 15.
        for (StyleTypeEnum styleTypeEnum : StyleTypeEnum.values()) {
            if(Objects.equals(orderType, OrderTypeEnum.Plant.code)) {
                if(styleTypeEnum.code != TOOTH_ROD_CLAMP_TYPE.code) {
                    result.add(styleTypeEnum);
                }
            } else {
                if(!styleTypeEnum.onlyPlant) {
                    result.add(styleTypeEnum);
                }
            }
        }

        result.remove(AnatomicalBridge);
        result.remove(UltraThinVeneer);
        result.remove(PerforatedCrown);
        result.remove(PlantingBridge);
        result.remove(TOOTH_WAX_FULLCROWN_TYPE);
        result.remove(TOOTH_WAX_BRIDGE_TYPE);
        return result;
    }

    /**
     * Linear scan comparing the unboxed code; any undeclared code, e.g. 11, gives null.
     */
    public static StyleTypeEnum getByCode(int code) {
        return Arrays.stream(StyleTypeEnum.values())
                .filter(styleType -> styleType.code == code)
                .findFirst()
                .orElse(null);
    }

    /**
     * Entries with a null or empty meditType are skipped and the match is exact and
     * case-sensitive, so "ONLAY" gives 8 while "onlay" or null gives null.
     */
    public static Integer getCodeByMeditType(String meditType) {
        return Arrays.stream(StyleTypeEnum.values())
                .filter(styleTypeEnum -> !ObjectUtils.isEmpty(styleTypeEnum.meditType) && styleTypeEnum.meditType.equals(meditType))
                .findFirst()
                .map(styleTypeEnum -> styleTypeEnum.code)
                .orElse(null);
    }

    /**
     * 判断是否为桥体 返回Boolean isPontoon
     * @param code
     * @return
     */
    public static Boolean judgeIsPontoon(Long code) {
        // code must not be null; intValue narrows the long, and only the bridge-body codes 12, 4,
        // 5 and 6 give true.
        if (code.intValue() == TOOTH_WAX_BRIDGE_TYPE.code.intValue()) {
            return true;
        }
        if (code.intValue() == TOOTH_INNERCROWN_BRIDGE_TYPE.code.intValue()) {
            return true;
        }
        if (code.intValue() == TOOTH_FULLCROWN_BRIDGE_TYPE.code.intValue()) {
            return true;
        }
        if (code.intValue() == TOOTH_CROWNBACKCUT_BRIDGE_TYPE.code.intValue()) {
            return true;
        }
        return false;
    }

    /**
     * Returns plant-only codes in declaration order: 13, 15, 14, 100, 101, 102, 103, in a new list
     * each call.
     */
    public static List<Integer> getAllOnlyPlant() {
        List<Integer> onlyPlants = new ArrayList<>();
        for (StyleTypeEnum value : StyleTypeEnum.values()) {
            if (value.onlyPlant.equals(true)) {
                onlyPlants.add(value.code);
            }
        }
        return onlyPlants;
    }

    /**
     * Maps CAM repair names to strategy names one for one, keeping size and order: Onlay becomes
     * Inlay and CrownBridge becomes Bridge, ignoring case, and anything else passes through; a
     * null list or element throws NullPointerException.
     */
    public static List<String> convertCamStylesToStrategy(List<String> repairTypes) {
        List<String> strategyStyles = new ArrayList<>();
        for (String repairType : repairTypes) {
            if(repairType.equalsIgnoreCase("Onlay")) {
                strategyStyles.add("Inlay");
            } else if(repairType.equalsIgnoreCase("CrownBridge")) {
                strategyStyles.add("Bridge");
            } else{
                strategyStyles.add(repairType);
            }
        }
        return strategyStyles;
    }

    /**
     * 判断是否为临时补牙
     * @param code
     * @return
     */
    public static Integer getTempRepairType(Integer code) {
        //临时补牙类型
        List<Integer> tempRepairTypes = new ArrayList<>();
        // Codes 0, 15 and 13 give 1; any other code, including null, gives 0 because contains
        // compares with equals.
        tempRepairTypes.add(StyleTypeEnum.TOOTH_BRIDGE_TYPE.code);
        tempRepairTypes.add(StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code);
        tempRepairTypes.add(StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code);
        if (tempRepairTypes.contains(code)) {
            return 1;
        }
        return 0;
    }

    /**
     * 是否是桥体
     * @param code
     * @return
     */
    public static Boolean isBridge(Integer code) {
        // Objects.equals makes a null code give false; codes 0, 15, 4, 6 and 5 count, and unlike
        // judgeIsPontoon, wax bridge 12 does not.
        return  Objects.equals(code, TOOTH_BRIDGE_TYPE.code) ||
                Objects.equals(code, TOOTH_SCREWRETAINED_TYPE.code) ||
                Objects.equals(code, TOOTH_INNERCROWN_BRIDGE_TYPE.code) ||
                Objects.equals(code, TOOTH_CROWNBACKCUT_BRIDGE_TYPE.code) ||
                Objects.equals(code, TOOTH_FULLCROWN_BRIDGE_TYPE.code);
    }


}
