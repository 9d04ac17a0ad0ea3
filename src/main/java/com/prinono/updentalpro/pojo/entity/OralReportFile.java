package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 口内诊断报告图片
 */
@Data
public class OralReportFile {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // minio 路径
    private String path;

    private String name;

    private String size;

    // 诊断标签 AiReportEnum
    private String label;

    private String remark;

    private String des;

    // 置信度
    private BigDecimal predScore;

    private List<BigDecimal> point;

    // 颌位 0上颌 1下颌
    private Integer jawType;

    private Boolean isExist;
}
