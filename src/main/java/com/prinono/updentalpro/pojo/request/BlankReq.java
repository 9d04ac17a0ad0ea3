package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 创建毛胚参数
 */
@Data
public class BlankReq {
    /** 机器id */
    private Long machineId;

    /** 品牌id */
    private Long brandId;

    /** 分类id */
    private Long classId;

    /**
     * 颜色id
     */
    private Long colorId;

    /**
     * 高度
     */
    private BigDecimal height;

    /**
     * 批次
     */
    private String batch;

    /**
     * 形状字典
     */
    private Integer shape;

    /**
     * 规格Id
     */
    private Long specificationId;

    /**
     * 订单id
     */
    private Long orderId;
}
