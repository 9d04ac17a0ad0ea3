/*
 * Maps AI scan-report finding categories to a numeric type, an English prefix and a Chinese name.
 * Two linear lookups cover prefix to type and type to constant, and both return null when nothing
 * matches.
 */
package com.prinono.updentalpro.enums;

public enum  AiReportEnum {
    caries(1,"caries","龋齿"),
    stain(2,"stain","牙渍"),
    stone(3,"stone","牙结石"),
    stump(4,"stump","牙齿残根"),
    normal(5,"normal","正常"),
    abfraction(6,"abfraction","楔状缺损"),
    crack(7,"crack","隐裂"),
    recession(8,"recession","牙龈萎缩"),
    restoration(9,"restoration","修复区域"),
    wear(10,"wear","咬合磨耗"),
    ;

    private Integer type;
    private String prefix;
    private String name;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    AiReportEnum(Integer type, String prefix, String name) {
        this.type = type;
        this.prefix = prefix;
        this.name = name;
    }

    /**
     * Scans the constants for an exact, case-sensitive prefix match and returns its type. For
     * example, "crack" gives 7, and an unknown prefix gives null.
     */
    public static Integer convertPrefixByType(String prefix){
        for (AiReportEnum value : AiReportEnum.values()) {
            if(value.prefix.equals(prefix)){
                return value.type;
            }
        }
        return null;
    }

    /**
     * Returns the constant whose type equals the argument, or null otherwise. A null argument also
     * gives null, because Integer.equals(null) is false.
     */
    public static AiReportEnum getByCode(Integer type){
        for (AiReportEnum value : AiReportEnum.values()) {
            if(value.type.equals(type)){
                return value;
            }
        }
        return null;
    }
}
