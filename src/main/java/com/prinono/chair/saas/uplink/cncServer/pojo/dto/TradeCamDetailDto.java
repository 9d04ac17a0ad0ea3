package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 模型列表
 *
 */
@Data
@Accessors(chain = true)
public class TradeCamDetailDto {
    /**
     * ID
     */
    private Long id;
    /**
     * cnc的队列(Cnc_task表)id
     */
    private Long cncQueueId;
    /**
     * tradeCamId数据表的主键
     */
    private Long tradeCamId;
    /**
     * 技工单主键id
     */
    private Long tradeinfoId;
    /**
     * 加工设备ID
     */
    private Long equipmentId;
    /**
     * 加工设备名称
     */
    private String equipmentName;
    /**
     * trip_style_unit数据表中存放的加工的模型的id
     */
    private Long digitalModelId;
}
