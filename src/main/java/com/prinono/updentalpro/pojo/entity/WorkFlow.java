package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.pojo.response.RefusedUrlResp;
import lombok.Data;

import java.util.List;

/**
 * 订单流程记录
 */
@Data
public class WorkFlow {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 流程类型 FlowRecordTypeEnum
    private Integer type;

    private Long startTime;

    private Long endTime;

    // 接收工厂
    private Long receiveCompanyId;

    private String receiveCompanyName;

    // 退单原因
    private String cause;

    // 退回工序
    private String returnProcess;

    // 发送邮箱
    private String email;

    // 拒绝原因
    private String refusedReason;

    // 拒绝附件
    private List<RefusedUrlResp> refusedUrl;

    // 涉及牙位
    private List<String> toothList;
}
