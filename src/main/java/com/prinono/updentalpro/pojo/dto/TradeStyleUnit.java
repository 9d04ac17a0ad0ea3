/*
 * Holds one style record for a trade: a tooth value, product and material ids with their names, a
 * color id and a type, all as nullable objects with no defaults. Lombok builds toString, equals
 * and hashCode from all nine fields, so two instances are equal only when every field matches. The
 * setters return the same instance, so a caller can fill one in a single chained expression.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Because equals and hashCode cover mutable fields, changing a field after an instance is used as
 * a hash-based set member or map key changes its hash and can hide it from lookups.
 */
@ToString
@EqualsAndHashCode
public class TradeStyleUnit {

    private Long id;
    /*
     * tradeId;
     * */
    private Long tradeinfoId;

    private String tooth;
    // 产品
    private Long finishMaterialId;

    private String finishMaterialName;
    // 材料
    private Long sysMaterialId;

    private String sysMaterialName;
    // 颜色
    private Long colorId;
    // 类型
    private Long styleType;

    public Long getId() {
        return id;
    }

    public Long getTradeinfoId() {
        return tradeinfoId;
    }

    public String getTooth() {
        return tooth;
    }

    public Long getFinishMaterialId() {
        return finishMaterialId;
    }

    public String getFinishMaterialName() {
        return finishMaterialName;
    }

    public Long getSysMaterialId() {
        return sysMaterialId;
    }

    public String getSysMaterialName() {
        return sysMaterialName;
    }

    public Long getColorId() {
        return colorId;
    }

    public Long getStyleType() {
        return styleType;
    }

    /**
     * Returning this rather than void lets calls chain; every setter below follows this same
     * pattern.
     */
    public TradeStyleUnit setId(Long id) {
        this.id = id;
        return this;
    }

    public TradeStyleUnit setTradeinfoId(Long tradeinfoId) {
        this.tradeinfoId = tradeinfoId;
        return this;
    }

    public TradeStyleUnit setTooth(String tooth) {
        this.tooth = tooth;
        return this;
    }

    public TradeStyleUnit setFinishMaterialId(Long finishMaterialId) {
        this.finishMaterialId = finishMaterialId;
        return this;
    }

    public TradeStyleUnit setFinishMaterialName(String finishMaterialName) {
        this.finishMaterialName = finishMaterialName;
        return this;
    }

    public TradeStyleUnit setSysMaterialId(Long sysMaterialId) {
        this.sysMaterialId = sysMaterialId;
        return this;
    }

    public TradeStyleUnit setSysMaterialName(String sysMaterialName) {
        this.sysMaterialName = sysMaterialName;
        return this;
    }

    public TradeStyleUnit setColorId(Long colorId) {
        this.colorId = colorId;
        return this;
    }

    public TradeStyleUnit setStyleType(Long styleType) {
        this.styleType = styleType;
        return this;
    }
}
