package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import lombok.Data;

/**
 * 同步(备份)任务
 */
@Data
public class SyncTask {

    // uuid
    @ID
    private String id;

    private Long orderId;

    // 压缩包地址
    private String zipFileUrl;

    private String zipFileName;

    // 任务状态 TaskStatusEnum
    private Integer taskStatus;

    // 业务类型 BusinessTypeEnum
    private Integer businessType;

    private String errorMsg;

    private Long gmtCreate;

    private Long completeTime;
}
