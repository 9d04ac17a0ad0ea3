package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 启动CAM参数 json
 */
@Data
public class StartAutoCamJson {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String json;
}
