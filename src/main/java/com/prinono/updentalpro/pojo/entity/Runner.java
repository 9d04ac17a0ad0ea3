package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 启动任务执行状态
 */
@Data
public class Runner {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 任务标识
    private String key;

    // 状态 RunnerStatus
    private Integer status;
}
