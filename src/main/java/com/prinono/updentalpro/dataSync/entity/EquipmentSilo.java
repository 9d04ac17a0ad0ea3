/*
 * Data record of one tool-magazine slot on a piece of equipment, pairing the slot's position code
 * with its status.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

@Data
public class EquipmentSilo {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long equipmentId;
    /**
     * 刀库位置编码
     */
    private Integer siloCode;

    /**
     * 刀库状态
     */
    private Integer cncSiloStatus;

}
