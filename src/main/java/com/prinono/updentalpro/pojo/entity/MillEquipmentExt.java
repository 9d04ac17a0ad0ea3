package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 设备扩展信息
 */
@Data
public class MillEquipmentExt {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long equipmentId;
}
