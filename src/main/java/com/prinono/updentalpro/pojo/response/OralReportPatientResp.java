/*
 * Plain data holder for the patient, doctor and company details shown with an oral report, with
 * accessors generated by Lombok.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class OralReportPatientResp {
    /**
     * 用户姓名
     */
    private String patientName;

    /**
     * 医生姓名
     */
    private String doctorName;

    /**
     * 用户生日
     */
    private Long birthday;

    /**
     * 企业名称
     */
    private String companyName;

    /**
     * 报告连接
     */
    private String publishLink;

    /**
     * 口内摄影路径
     */
    private String endoscopeDir;
}
