/*
 * Holds the AI crown generation settings for one order, stored through the Mongo plugin:
 * distances, gap and minimum thickness as strings, the undercut flag as an integer, and a
 * tooth-exists flag.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chain accessors make each setter return this, which allows calls like
 * setOrderId(...).setGap(...).
 */
@Data
@Accessors(chain = true)
public class AICrownGenerateParameter {

    /**
     * 主键
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 邻牙距
     */
    private String adjacentToothDistance;

    /**
     * 咬合距
     */
    private String occlusalDistance;

    /**
     * 是否存在倒凹
     */
    private Integer isHaveUndercut;

    /**
     * 牙位是否存在
     */
    private Boolean isExist;

    /**
     * 间隙值
     */
    private String gap;

    /**
     * 最小厚度
     */
    private String minThickness;

    /**
     * 类型
     */
    private Integer type;

}
