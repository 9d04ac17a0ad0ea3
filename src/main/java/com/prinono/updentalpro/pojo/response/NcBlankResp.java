package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 设备返回的ncBlank字段信息
 */
@Data
public class NcBlankResp {

    /**
     * ncBlank.color_id
     */
    private Long colorId;
    /**
     * ncBlank.brand_id
     */
    private Long brandId;
    /**
     * ncBlank.material_id
     */
    private Long materialId;
    /**
     * ncBlank.material_name
     */
    private String materialName;
    /**
     * ncBlank.specification
     */
    private String specification;
    /**
     * ncBlank.shape
     */
    private Integer shape;
    /**
     * ncBlank.jig
     */
    private Integer jig;
}
