package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 刀具
 */
@Data
public class Cutter {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 所属设备
    private Long equipmentId;
}
