package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 编辑胚料信息
 *
 */
@Data
public class EditorBlankReq {
    /**
     * 胚料ID
     */
    private Long blankId;

    /**
     * 胚料形状
     */
    private Integer blankShape;

    /**
     * 材料分类ID
     */
    private Long materialClassId;

    /**
     * 品牌ID
     */
    private Long brandId;

    /**
     * 批次
     */
    private String batch;

    /**
     * 规格ID
     */
    private Long specificationId;

    /**
     * 颜色ID
     */
    private Long colorId;

    /**
     * 加工放大比例
     */
    private String enlargeScale;

    /**
     * 胚体是否自带台阶（true:带;false:不带;）
     */
    private Boolean hasStep;

    /**
     * 软硬度
     */
    private Integer hardness;
}
