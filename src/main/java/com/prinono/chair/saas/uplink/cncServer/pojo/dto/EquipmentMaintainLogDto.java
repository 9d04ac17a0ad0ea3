/*
 * Records one maintenance event of a device: an integer maintenance type plus the maintenance and
 * creation times.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok generates accessors, equals, hashCode and toString, and the setters return this for
 * chaining.
 */
@Data
@Accessors(chain = true)
public class EquipmentMaintainLogDto {
    /**
     * id
     */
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
    /**
     * 创建时间
     */
    private Integer gmtCreate;
}
