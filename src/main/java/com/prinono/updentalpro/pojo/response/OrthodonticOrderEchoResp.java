/*
 * Returns an orthodontic order's item code, scheme description and process codes, without the
 * patient complaint, model flag or attachments.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * Every numeric field is an Integer, so an unset code stays null.
 */
@Data
public class OrthodonticOrderEchoResp {

    /**
     * 正畸项目
     */
    private Integer orthoItem;

    /**
     * 方案说明
     */
    private String schemeDescription;

    /**
     * 生产工艺
     */
    private Integer productionProcess;

    /**
     * 加工方式
     */
    private Integer processingMethod;

    /**
     * 设计方式
     */
    private Integer designMethod;

    /**
     * 咬合方式
     */
    private Integer occlusalMode;
}
