package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * up3d 设备完成加工的牙位
 */
@Data
public class TradeEquipmentStyleUnit {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long equipmentId;

    private Long tradeStyleUnitId;

    // 完成时间(秒)
    private Integer gmtCreate;
}
