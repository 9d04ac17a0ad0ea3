package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

/**
 * 发送到合作工厂(DH)的订单记录
 */
@Data
public class LocalDhSentOrders {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 接收工厂
    private Long receiveCompanyId;

    private String receiveCompanyName;

    // 状态 DHOrderStatusEnum
    private Integer status;

    // 拒绝原因
    private String refuseReason;

    // 拒绝附件地址
    private List<String> refusedUrl;

    private Long recordTime;
}
