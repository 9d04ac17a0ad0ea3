/*
 * Holds the full detail of one orthodontic order for a response: the same item and process codes
 * as the echo and page responses, plus the scheme text, patient complaint, model flag and four
 * attachment lists for photos, oral images, X-rays and CBCT.
 */
package com.prinono.updentalpro.pojo.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prinono.updentalpro.pojo.entity.Attachment;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates the accessor for xRay as getXRay, which Jackson would name "xray" by default,
 * so the JsonProperty annotation keeps the JSON key as "xRay".
 */
@Data
public class OrthodonticOrderDetailResp {

    /**
     * 正畸项目
     */
    private Integer orthoItem;

    /**
     * 方案说明
     */
    private String schemeDescription;

    /**
     * 病人主诉
     */
    private String patientLawsuit;

    /**
     * 是否有正畸模型
     */
    private Boolean haveOrthModel;

    /**
     * 患者照片
     */
    private List<Attachment> patientPhoto;

    /**
     * 口腔影像
     */
    private List<Attachment> oralImaging;

    /**
     * X片
     */
    @JsonProperty("xRay")
    private List<Attachment> xRay;

    /**
     * CBCT
     */
    private List<Attachment> cbct;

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
