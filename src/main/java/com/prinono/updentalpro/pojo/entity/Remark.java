package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 常用备注
 */
@Data
public class Remark {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 备注内容
    private String remark;

    // 备注类型
    private Integer type;

    private Long createTime;

    private Boolean isExist;
}
