package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 模型上传公网oss队列
 */
@Data
public class UploadOssStreamQueue {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 云端模型id
    private String key;

    // oss 路径
    private String url;

    // 本地 minio 路径
    private String ossLanPath;

    private Boolean isPrivate;

    private Boolean isZip;

    private String file;

    private Long fileId;

    private Long orderId;

    // 状态 1上传中 2执行中 3失败 5取消
    private Integer status;

    // 是否使用加速上传
    private Boolean useAcc;

    // 创建时间(秒)
    private Integer gmtCreate;
}
