/*
 * Carries one tool silo record for a piece of equipment: its id, equipment id, silo code and
 * Boolean status.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each Lombok setter return this, so setId(1L).setSiloCode(3) builds the
 * object in one expression.
 */
@Accessors(chain = true)
@Data
public class SiloDto {

    /**
     * 主键ID
     */
    private Long id;

    /**
     * 设备ID
     */
    private Long equipmentId;

    /**
     * 1-10 (1-5刀具1-5，6-10刀具6-10)
     */
    private Integer siloCode;

    /**
     * 刀仓状态
     */
    private Boolean cncSiloStatus;


}
