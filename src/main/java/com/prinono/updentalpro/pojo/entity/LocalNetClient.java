package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 局域网客户端访问记录
 */
@Data
@Accessors(chain = true)
public class LocalNetClient {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String ip;

    private Long gmtCreate;
}
