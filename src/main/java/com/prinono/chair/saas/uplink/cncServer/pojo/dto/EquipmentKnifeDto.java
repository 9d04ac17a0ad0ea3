/*
 * Holds one tool holder of a device: its number, a spare holder number, the time used so far and
 * the service life.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;

/**
 * Without chained accessors, the generated setters here return void.
 */
@Data
public class EquipmentKnifeDto {
    /**
     * id
     */
    private Long id;
    /**
     * 设备id
     */
    private Long equipmentId;
    /**
     * 刀座编号
     */
    private Integer knifeNum;
    /**
     * 备用刀座编号
     */
    private Integer spare;
    /**
     * 已使用时长
     */
    private Integer usedTime;
    /**
     * 使用寿命
     */
    private Integer serviceLife;
}
