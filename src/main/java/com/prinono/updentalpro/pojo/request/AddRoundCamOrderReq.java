/*
 * Request body for a CAM order that lists several model IDs on one device, with a single brand,
 * color, material, specification, silo, batch and enlarge scale for the order.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.List;

/**
 * Chained accessors make setters return this, so a request can be filled in one expression.
 */
@Data
@Accessors(chain = true)
public class AddRoundCamOrderReq {
    /**
     * 模型id
     */
    private List<Long> modelIds;
    /**
     * 下单设备id
     */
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
     * 材料id
     */
    private Long materialId;

    /**
     * 规格id
     */
    private Long specificationId;

    /**
     * 料仓编号
     */
    private Integer siloCode;

    /**
     * 订单批次
     */
    private String batch;

    /**
     * 放大比例
     */
    private BigDecimal enlargeScale;
}
