package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 口扫报告问题记录
 */
@Data
public class ScanReport {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 问题类型
    private Integer questionType;

    // 问题详情
    private Integer questionDetail;

    private String image;

    // 备注
    private String reportMemo;

    // 标记点 json
    private String points;

    private Long createTime;

    // 是否已同步云端
    private Boolean isSync = false;
}
