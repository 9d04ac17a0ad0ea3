package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 创建AI牙冠任务结果
 */
@Data
public class CreateAiCrownResp {
    /**
     * AI牙冠订单id
     */
    private Long aiCrownOrderId;
}
