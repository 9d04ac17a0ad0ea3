/*
 * Value holder for a blank's process step, specification, finished material, system material,
 * colour, batch and blank id; sizes such as thickness, area, length, width, diameter and hole
 * diameter are held as strings, so callers must parse them before any arithmetic.
 */
package com.prinono.updentalpro.dataSync.entity;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok's Data adds getters, setters, equals, hashCode and toString over every field; the chain
 * option makes each setter return this so calls can be strung together.
 */
@Data
@Accessors(chain = true)
public class Embryopiece {
    /**
     * 工序
     */
    private Integer type;
    /**
     * 规格
     */
    private String specification;
    /**
     * 成材编号
     */
    private Long finishMaterialId;
    /**
     * 成材编码
     */
    private String finishMaterialName;
    /**
     * 系统材质id
     */
    private Long sysMaterialId;
    /**
     * 系统材质名称
     */
    private String sysMaterialName;
    /**
     * 色系ID
     */
    private Long colorId;
    /**
     * 色系名称
     */
    private String colorName;
    /**
     * 厚度
     */
    private String thickness;
    /**
     * 面积
     */
    private String area;
    /**
     * 规格编号
     */
    private Long specificationId;
    /**
     * 夹头编号
     */
    private Integer colletId;
    /**
     * 长度
     */
    private String length;
    /**
     * 宽度
     */
    private String width;
    /**
     * 批次
     */
    private String batch;
    /**
     * 放大比例
     */
    private String enlargeScale;
    /**
     * 直径
     */
    private String diameter;
    /**
     * 最大孔径
     */
    private String holeDiam;
    /**
     * 毛坯Id
     */
    private Long proBlankId;
}
