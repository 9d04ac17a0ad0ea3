/*
 * Links a silo code to a device id and keeps that silo's current Boolean status, under an
 * auto-assigned id.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;

import lombok.Data;

@Data
public class EquipmentSilo {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 设备id
     */
    private Long equipmentId;

    /**
     * 料仓编码
     */
    private Integer siloCode;

    /**
     * 料仓当前状态
     */
    private Boolean cncSiloStatus;
}
