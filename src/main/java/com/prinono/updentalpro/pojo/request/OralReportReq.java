package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * ai口内诊断请求
 */
@Data
public class OralReportReq {

    private Long oralReportId;

    /**
     * 压缩包oss路径
     */
    private String zipTarget;

    private String name;

    private String size;

    private String version;
}
