package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

/**
 * 软件(CAD等)一次启动的输入输出记录
 */
@Data
public class SoftWareTempFile {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 启动软件类型
    private Integer resource;

    // 对应的temp id
    private Long tempId;

    // 输入模型
    private List<Long> sourceModelIds;

    // 输出模型
    private List<Long> outputModelIds;

    private Long createTime;
}
