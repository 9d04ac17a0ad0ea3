/*
 * Holds one material-usage record for an order, linking it to a production log, a CNC queue entry,
 * a trade_cam row, a material model and the equipment used. Lombok generates accessors, and its
 * setters return this so they can be chained. JSON binding skips isDelete and four audit property
 * names in both directions.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 订单的材料详情表
 *
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(value = { "createUserId", "modifiedUserId", "gmtCreate", "gmtModified", "isDelete" })
public class TradeCamDetail {

    // The document id, using the library's AUTO id type; the other Long ids in this class are
    // references to other records.
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 相关生产日志ID
     */
    private Long proBlankHistoryId;

    /**
     * 对应的进入CNC队列中的id
     */
    private Long cncQueueId;

    /**
     * 对应于trade_cam表的id
     */
    private Long tradeCamId;

    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 对应的材料模型id
     */
    private Long modelId;

    /**
     * 使用的设备名称
     */
    private String equipmentName;

    /**
     * 使用的设备id
     */
    private Long equipmentId;

    /**
     * 是否删除
     */
    private Integer isDelete;

}
