/*
 * Stores one equipment fault entry: the device id, a fault code, an integer fault time, a memo,
 * and whether the entry has been pushed.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained setters return this, so an entry can be filled in one expression.
 */
@Data
@Accessors(chain = true)
public class MillEquipmentFaultLog {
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
     * 故障代码
     */
    private String faultCode;

    /**
     * 故障时间
     */
    private Integer faultTime;

    /**
     * 故障说明
     */
    private String faultMemo;

    /**
     * 是否已推送
     */
    private Boolean isPush;
}
