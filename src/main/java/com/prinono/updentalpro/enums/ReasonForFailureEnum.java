/*
 * Gives the outcome of a check, each constant pairing a numeric code with a Chinese message; code
 * 0 is success and codes 1 to 16 each name one reason it failed.
 */
package com.prinono.updentalpro.enums;

public enum ReasonForFailureEnum {
    SUCCESS(0, "成功"),
    NOT_THE_JAW(1, "不是对颌"),
    NO_TOOTH(2, "没有牙位"),
    NOT_SUPPORT_REPAIR_TYPE(3, "修复类型不支持"),
    NOT_SUPPORT_TOOTH_TYPE(4, "牙位不支持"),
    NOT_SUPPORT_JAW_REPAIR_TYPE(5, "对颌牙齿不能为修复牙"),
    NOT_SUPPORT_SINGLE_CAD_REPAIR_TYPE(6, "singleCad修复类型不支持"),
    ADJACENT_NOT_SUPPORT_TEMP_REPAIR_TYPE(7, "临牙不能为修复牙"),
    NOT_SUPPORT_AUTH_DESIGN(8, "自动设计 权限点不支持"),
    NOT_SUPPORT_AUTO_CAM(9, "自动排版 权限点不支持"),
    NOT_SUPPORT_AUTO_CAM_MATERIAL(10, "无可用加工机"),
    PLEASE_LOG_IN_AND_USE_THE_AI_CROWN(11, "请登陆后使用AI冠"),
    PLEASE_LOG_IN_AND_USE_THE_AUTO_CAM(12, "请登陆后使用自动排版冠"),
    NOT_SUPPORT_MATERIAL(13, "材料不支持"),
    NOT_SUPPORT_CAD_CAM_REPAIR_TYPE(14, "cadcam修复类型不支持"),
    There_is_a_device_that_has_never_been_equipped_with_fixtures(15,"存在设备未配置过夹具"),
    DECIDUOUS_TEETH_ARE_TEMPORARILY_UNSUPPORTED(16, "乳牙暂不支持"),
    ;
    /**
     * Each code equals the constant's ordinal, 0 through 16 in declaration order. Both fields are
     * public and not final.
     */
    public Integer code;
    public String msg;

    ReasonForFailureEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
