/*
 * Holds the criteria for filtering an online queue: equipment, camera, a status code and siloCode;
 * setters return this, so calls chain.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CncOnlineQueueFilterDto {

    /**
     * 设备id
     */
    private Long equipmentId;

    /**
     * 相机id
     */
    private Long camId;

    /**
     * 未完成NC：0, 1, 3, 4, 5, 6
     * 已完成NC：2
     */
    private Integer status;

    /**
     * 本次排队关联的治具号
     */
    private Integer siloCode;
}
