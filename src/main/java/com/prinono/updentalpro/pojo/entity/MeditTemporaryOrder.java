package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.pojo.dto.MeditOrderDto;
import lombok.Data;

/**
 * Medit临时订单(扫描数据到达前先登记)
 */
@Data
public class MeditTemporaryOrder {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String patientName;

    // medit订单创建时间
    private Long createTime;

    // 是否已创建本地订单
    private Boolean isCreateOrder;

    // 本地订单id
    private Long orderId;

    private MeditOrderDto meditOrderDto;
}
