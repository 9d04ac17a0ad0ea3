package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 牙片批次(仅用于生成批次编号)
 */
@Data
public class NcBatch {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;
}
