/*
 * Carries a brand under a material class, with its scale, step and hardness settings and the
 * specifications and heights that go with it.
 */
package com.prinono.updentalpro.pojo.request;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Both lists start empty, so a request that omits them yields empty lists instead of null.
 */
@Data
public class AddBrandReq {

    /**
     * id
     */
    private Long id;

    /**
     * 材料分类id
     */
    private Long materialClassId;

    /**
     * 品牌名称
     */
    private String brandName;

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

    /**
     * 对应规格
     */
    private List<AddSpecificationReq> specifications = new ArrayList<>();

    /**
     * 对应规格的高度
     */
    private List<Integer> heights = new ArrayList<>();
}
