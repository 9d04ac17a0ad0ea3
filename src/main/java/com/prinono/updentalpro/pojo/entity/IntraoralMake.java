package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 口扫数据发送(邮件)记录
 */
@Data
public class IntraoralMake {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 发送时间
    private Long sendTime;

    private String email;

    private Boolean isExisted;
}
