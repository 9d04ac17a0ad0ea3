package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 医生
 */
@Data
public class Doctor {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 姓名
    private String name;

    // 最近下单时间
    private Long lastOrderTime;

    private Long modifyTime;

    private Long createTime;

    private Boolean isExist;
}
