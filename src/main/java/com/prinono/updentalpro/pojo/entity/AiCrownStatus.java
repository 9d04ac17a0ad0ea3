package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * AI牙冠生成状态
 */
@Data
public class AiCrownStatus {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 生成状态
    private Integer status;

    // 错误码
    private Integer error;

    // 是否结束 0否 1是
    private Integer isFinish;

    private Long modifyTime;
}
