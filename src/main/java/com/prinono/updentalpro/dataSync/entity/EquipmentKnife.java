/*
 * Data record for one cutting tool on a piece of equipment, with its tool number, seconds used and
 * remaining life out of 100.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

@Data
public class EquipmentKnife {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;


    /**
     * Links the tool to its equipment by id.
     */
    private Long equipmentId;

    /**
     * 刀具标号
     */
    private Integer knifeNum;

    /**
     * 暂留字段
     */
    private Integer spare;

    /**
     * 使用时间，单位为秒
     */
    private Integer usedTime;
    /**
     * 使用寿命，百分制
     */
    private Integer serviceLife;
}
