/*
 * Records one finished milling run, tying an order CAM id, a device id, and an NC program's id and
 * name to an integer finish time.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained setters let a history row be filled in one expression before it is saved.
 */
@Data
@Accessors(chain = true)
public class MillingHistory {
    /**
     * 主键id
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    /**
     * 订单cam id
     */
    private Long camId;
    /**
     * 设备id
     */
    private Long equipmentId;
    /**
     * 数控程序id
     */
    private Long ncId;
    /**
     * 数控程序名称
     */
    private String ncName;
    /**
     * 加工完成时间
     */
    private Integer finishTime;

}
