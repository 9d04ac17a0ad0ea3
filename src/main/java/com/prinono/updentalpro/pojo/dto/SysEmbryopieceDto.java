/*
 * Holds the attributes of one standard blank part: its specification, sizes (height, thickness,
 * diameter, width, lngth), hardness, hole and step details, enlarge scale, material and color
 * names, nested color scheme and color objects, a collet ID and a batch. It is data only.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.response.ColorResponse;
import lombok.Data;

import java.math.BigDecimal;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field. The provider
 * name starts at a fixed default, which a new object keeps unless a setter replaces it.
 */
@Data
public class SysEmbryopieceDto  {
    /**
     * 标准件规格
     */
    private String specification;

    /**
     * 摘要
     */
    private String summaryName;

    /**
     * 配件种类
     */
    private Integer type;

    /**
     * 提供商
     */
    private String provideCompanyName = "examplevendor";

    /**
     * 高
     */
    private BigDecimal height;

    /**
     * 厚度
     */
    private BigDecimal thickness;

    /**
     * 直径
     */
    private BigDecimal diameter;

    /**
     * 硬度
     */
    private Integer hardness;

    /**
     * 宽
     */
    private BigDecimal width;

    /**
     * 长
     */
    private BigDecimal lngth;

    /**
     * 是否中心孔
     */
    private Boolean isCenterHole;

    /**
     * 孔位置
     */
    private Integer holePosition;

    /**
     * 孔径
     */
    private BigDecimal holeDiameter;

    /**
     * 是否带台阶
     */
    private Boolean hasSteps;

    /**
     * 放大比例
     */
    private BigDecimal enlargeScale;

    /**
     * 材质
     */
    private String sysMaterialName;

    /**
     * 颜色名称
     */
    private String colorName;


    /**
     * 颜色方案摘要信息
     */
    private ColorschemeSummary colorschemeSummary;

    /**
     * 颜色信息
     */
    private ColorResponse color;
    /**
     * 颈梁ID
     */
    private Integer colletId;

    /**
     * 批次号
     */
    private String batch;
}
