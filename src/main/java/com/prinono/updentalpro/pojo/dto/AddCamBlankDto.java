/*
 * Carries the integrated milling blank attributes chosen when an order is created. Lombok's @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

/**
*创建订单时的集成铣刀属性
 */
@Data
public class AddCamBlankDto {

    /**
     * Boxed Long, so an unset id stays null rather than zero.
     */
    private Long id;
    /**
     * 集成铣刀颜色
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
     * 规格id
     */

    private Long specificationId;
    /**
      *治具孔位
     */
    private Integer jig;
    /**
     * 载盘位置
     */
    private Integer silo;
    /**
     * 批量序号
     */
    private String batch;
    /**
     * 集成铣刀标识
     */
    private Integer resource;

    /***
     *建模id
     */
    private Long modelId;
}
