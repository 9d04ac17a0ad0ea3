package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 软件工程缓存文件(如 UP CAM 排版缓存)
 */
@Data
public class Temp {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 所属排版
    private Long camId;

    private String name;

    private String size;

    private String localUrl;

    private String cloudUrl;

    // 来源软件 SoftWareType
    private Integer resource;

    // 缓存版本(CacheUuid)
    private String version;

    // 上传的主机名
    private String host;

    private Long createTime;

    private Boolean isExist;
}
