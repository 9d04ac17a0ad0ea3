/*
 * Tracks one tool on a device: its tool number, slot position, time used so far and rated service
 * life.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * Every numeric field is a nullable Integer, so comparing used time against life needs null
 * checks.
 */
@Data
public class MillEquipmentKnife {


    /**
     * 主键id
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 设备id
     */
    private Long equipmentId;

    /**
     * 刀具号
     */
    private Integer knifeNum;

    /**
     * 刀位
     */
    private Integer spare;

    /**
     * 已使用时长
     */
    private Integer usedTime;

    /**
     * 寿命
     */
    private Integer serviceLife;
}
