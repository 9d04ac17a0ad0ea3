package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 口扫检测(口内诊断)报告
 */
@Data
public class OralReport {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 云端报告id
    private Long openOralReportId;

    // 报告状态 1待分析 2分析完成 3分析失败
    private Integer oralReportStatus;

    // 口扫数据目录
    private String dir;

    private String patientName;

    private String doctorName;

    private Long birthday;

    private String companyName;

    // 报告发布链接
    private String publishLink;
}
