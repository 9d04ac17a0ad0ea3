package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * up3d 订单流程记录
 */
@Data
public class ChairTradeFlowRecord {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 订单id
    private Long tradeinfoId;

    // 同步到 updentalPro 后的 workFlow id
    private Long proId;

    private Integer type;

    // 开始时间(秒)
    private Integer startTime;

    // 结束时间(秒)
    private Integer endTime;

    private Long receiveCompanyId;

    private String receiveCompanyName;

    private String cause;

    private String returnProcess;
}
