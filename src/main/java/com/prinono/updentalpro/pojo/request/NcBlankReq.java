/*
 * Lombok data holder that describes a blank by ids, material name, specification text, shape and
 * jig codes; no field has a default, so any field left unset stays null.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class NcBlankReq {
    /**
     * 颜色id
     */
    private Long colorId;

    /**
     * 品牌id
     */
    private Long brandId;

    /**
     * 材质id
     */
    private Long materialId;

    /**
     * 材质名称
     */
    private String materialName;

    /**
     * 厚度
     */
    private String specification;

    /**
     * 形状
     */
    private Integer shape;

    /**
     * 治具
     */
    private Integer jig;
}
