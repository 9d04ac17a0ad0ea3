package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 设备完成加工的牙位
 */
@Data
public class MillEquipmentTooth {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long equipmentId;

    private Long toothId;

    // 完成时间(秒)
    private Integer gmtCreate;
}
