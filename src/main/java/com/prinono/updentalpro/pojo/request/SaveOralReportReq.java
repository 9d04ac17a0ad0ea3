package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 保存口内诊断报告信息
 */
@Data
public class SaveOralReportReq {

    private String patientName;

    private String doctorName;

    private Long birthday;

    private String companyName;
}
