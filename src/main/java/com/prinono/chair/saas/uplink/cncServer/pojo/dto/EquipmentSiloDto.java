/*
 * Holds the state of one card slot on a device, identified by slot code, with an integer status
 * value.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Setters return this, so fields can be chained.
 */
@Data
@Accessors(chain = true)
public class EquipmentSiloDto {

    /**
     * id
     */
    private Long id;
    /**
     * 设备id
     */
    private Long equipmentId;
    /**
     * 卡槽编号
     */
    private Integer siloCode;
    /**
     * 卡槽状态
     */
    private Integer cncSiloStatus;

}
