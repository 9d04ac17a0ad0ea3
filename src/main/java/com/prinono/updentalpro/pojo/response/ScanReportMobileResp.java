/*
 * Holds the mobile view of a scan report: a question count, a numeric critical type paired with a
 * text description field, detail strings, device coordinates kept as strings, and contact and
 * patient details.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;

import lombok.Data;

import java.util.List;

@Data
public class ScanReportMobileResp {

    /**
     * 问题个数
     */
    private Integer questionTotalNum;

    /**
     * 问题类型代码
     */
    @LanguageConvert(value = "oral_report_question_type", linkTo = "criticalTypeDescription")
    private Integer criticalType;

    /**
     * 问题类型描述
     */
    private String criticalTypeDescription;

    /**
     * 问题类型详细描述
     */
    private List<String> questionsDetailDescription;

    /**
     * 设备的经度
     */
    private String longitude;

    /**
     * 设备的纬度
     */
    private String latitude;

    /**
     * 联系邮箱
     */
    private String contactEmail;

    /**
     * 联系电话
     */
    private String contactPhone;

    /**
     * 用户名称
     */
    private String patientName;

}
