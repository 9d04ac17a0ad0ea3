package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.List;

/**
 * 口扫报告结果
 */
@Data
public class ScanReportResultResp extends ScanReportMobileResp {
    /**
     * 诊所名称
     */
    private String clinicName;
    private List<ScanReportPoint> points;
    private Long createTime;
    /**
     * 性别
     */
    private Integer gender;
}
