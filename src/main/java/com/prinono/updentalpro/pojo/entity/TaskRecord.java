package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 定时任务执行成功记录
 */
@Data
public class TaskRecord {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String taskType;

    // 成功时间
    private Long successTime;

    private Boolean isExist;
}
