/*
 * Lists licensed features, each with a numeric code, a display label and a permission key name.
 * Constants can be looked up by code or by key name, and both lookups return null when nothing
 * matches.
 */
package com.prinono.updentalpro.enums;

public enum AuthEnum {

    SCAN_REPORT(1,"口扫报告","sr.scanReport"),

    AUTO_CAM(2,"自动排版","sr.autoCam"),
    AUTO_GENERATE_BASE(3,"智能生成底座","sr.autoGenerateBase"),
    
    AI_CROWN(4,"AI冠","platform.aiCrown"),
    CAD_CAM(5,"CAD&CAM","sr.cad&cam"),

    soreal(6,"soreal","sr.soreal"),
    ;

    public final Integer code;

    public final String msg;
    public final String keyName;

    AuthEnum(int code, String msg, String keyName) {
        this.code = code;
        this.msg = msg;
        this.keyName = keyName;
    }

    /**
     * Linear match on code, so an unknown or null code returns null.
     */
    public static AuthEnum getByCode(Integer code){
        for (AuthEnum authEnum : AuthEnum.values()) {
            if(authEnum.code.equals(code)){
                return authEnum;
            }
        }
        return null;
    }

    /**
     * Uses an exact, case-sensitive key-name match. For example, "platform.aiCrown" gives
     * AI_CROWN, and a key with no match gives null.
     */
    public static AuthEnum getByKeyName(String keyName){
        for (AuthEnum authEnum : AuthEnum.values()) {
            if(authEnum.keyName.equals(keyName)){
                return authEnum;
            }
        }
        return null;
    }
}
