package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 版本更新消息
 */
@Data
public class UpdateMessage {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 版本标识
    private String key;

    // 更新内容
    private String content;

    private Boolean hasRead;
}
