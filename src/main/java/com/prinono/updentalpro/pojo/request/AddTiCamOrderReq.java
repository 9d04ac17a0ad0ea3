package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 创建钛金属的加工单
 */
@Data
@Accessors(chain = true)
public class AddTiCamOrderReq {
    /** 模型id */
    private List<Long> modelIds;

    /** 加工设备Id */
    private Long equipmentId;

    /**
     * 品牌id
     */
    private Long brandId;

    /**
     * 颜色id
     */
    private Long colorId;

    /**
     * 规格id
     */
    private Long specificationId;

    /**
     * 颚位
     */
    private Integer chuck;

    /**
     * 材料id
     */
    private Long materialId;

    /**
     * 批次
     */
    private String batch;
}
