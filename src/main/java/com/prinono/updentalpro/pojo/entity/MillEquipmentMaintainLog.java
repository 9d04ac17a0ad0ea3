/*
 * Logs one maintenance event for a device as a type code and an integer time, under an
 * auto-assigned id.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Setters return this, so a log entry can be built in one chained expression.
 */
@Data
@Accessors(chain = true)
public class MillEquipmentMaintainLog {
    /**
     * 主键
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 设备id
     */
    private Long equipmentId;

    /**
     * 维护类型
     */
    private Integer maintainType;

    /**
     * 维护时间
     */
    private Integer maintainTime;
}
