package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 合作意向留言
 */
@Data
@Accessors(chain = true)
public class CooperateMessage {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String email;

    // 创建时间(秒)
    private Integer gmtCreate;
}
