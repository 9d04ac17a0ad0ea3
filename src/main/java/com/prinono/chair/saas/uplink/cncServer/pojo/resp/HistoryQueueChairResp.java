/*
 * Carries one completed work-order record for a history queue response, linking the order to its
 * equipment, CAM name and silo.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained Lombok setters return this, letting callers set several fields in one expression.
 */
@Data
@Accessors(chain = true)
public class HistoryQueueChairResp {
    /**
     * 工单id
     */
    private Long ncId;
    /**
     * 工单名称
     */
    private String ncName;
    /**
     * 完成时间
     */
    private Integer finishTime;
    /**
     * 设备id
     */
    private Long equipmentId;
    /**
     * CAM名称
     */
    private String camName;
    /**
     * 设备类型   对应字典 (1五轴设备 2 联磨设备)
     */
    private Integer equipmentType;
    /**
     * 料仓标识
     */
    private Integer siloCode;
}
