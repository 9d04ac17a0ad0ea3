/*
 * Holds one material's printing parameters, availability flag, sort order and brand list; Lombok's
 * @Data generates all accessors, equals, hashCode and toString, so the class has no logic of its
 * own.
 */
package com.prinono.updentalpro.dataSync.entity;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class Material {

    private Long id;

    /**
     * 材料名称
     */
    private String materialName;

    /**
     * 间隙
     */
    private Integer drop;

    /**
     * 最小外壁厚
     */
    private BigDecimal minThickness;

    /**
     * 最小连接横截面积
     */
    private BigDecimal minConnectorarea;

    /**
     * 最小网状支架间隙
     */
    private BigDecimal minConnectorstrength;

    /**
     * 图片地址
     */
    private String image;

    /**
     * 打印类型
     */
    private Integer embryopieceType;

    /**
     * 放大比
     */
    private String enlargeScale;

    /**
     * 是否可用
     */
    private Boolean isAvailable;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * The generated equals and hashCode include this list, so materials differing only in brands
     * compare unequal.
     */
    private List<BrandDto> brandDtos;

}
