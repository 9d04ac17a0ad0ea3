/*
 * Carries the data for adding a blank. Shape, material class, brand, quantity, specification and
 * colour are marked @NotNull, while batch, standard-library id, scale, step and hardness stay
 * optional.
 */
package com.prinono.updentalpro.pojo.request;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AddBlankReq {

    /**
     * 毛坯形状 (1-> 圆柱形  2->矩形)
     */
    @NotNull
    private Integer blankShape;

    /**
     * 材料分类id
     */
    @NotNull
    private Long materialClassId;

    /**
     * 品牌id
     */
    @NotNull
    private Long brandId;

    /**
     * 数量
     */
    @NotNull
    private Integer number = 1;

    /**
     * 批次
     */
    private String batch;

    /**
     * 规格id
     */
    @NotNull
    private Long specificationId;

    /**
     * 颜色id
     */
    @NotNull
    private Long colorId;

    /**
     * 标准库id
     */
    private Long sysStandardId;

    /**
     * 放大比例
     */
    private String enlargeScale;

    /**
     * 是否能加工台阶
     */
    private Boolean hasStep;

    /**
     * 硬度
     */
    private Integer hardness;

}
