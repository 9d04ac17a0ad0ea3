package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * cam队列
 */
@Data
@Accessors(chain = true)
public class CncCamQueueDto {

    private Long id;

    private Long camId;

    private Long equipmentId;

    /**
     * 料仓编号
     */
    private Integer siloCode;

    /**
     * 队列状态 见 CncCamQueueStatusEnum
     */
    private Integer status;

    private Integer sort;
}
