/*
 * Mutable queue entry tying a CAM id to equipment, silo position, batch, status code and sort
 * number; the ID annotation asks the mongo library to assign the string id automatically.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * Without the chain option, the setters Lombok generates here return void.
 */
@Data
public class CamQueue {
    /**
     * 主键
     */
    @ID(type = IdTypeEnum.AUTO)
    private String id;
    /**
     * 交易CAM ID
     */
    private Long camId;

    /**
     * 设备Id
     */
    private Long equipmentId;

    /**
     * 筒仓位置
     */
    private Integer siloCode;

    /**
     * 批次
     */
    private String batch;

    /**
     * 计划状态
     */
    private Integer camQueueStatus;

    /**
     * 序号
     */
    private Integer sort;

}
