package com.prinono.updentalpro.pojo.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 口腔影像详情Vo
 *
 */
@Data
public class UPDentalOrthoSimulatorInfoResp {

    /**
     * 订单ID
     */
    private Long orderId;

    /**
     * 设计师ID
     */
    private Long staffId;

    /**
     * 订单号
     */
    private String orderNum;
    /**
     * 1.全牙弓, 2.半牙弓,3.CBCT
     */
    private Integer startType;

    /**
     * 患者名称
     */
    private String patientName;

    /**
     * 医生工号名称
     */
    private String doctorName;

    /**
     * 病人性别
     */
    private Boolean patientSex;

    /**
     * 患者年龄
     */
    private Integer patientAge;

    /***
     * 口腔影像描述
     */
    private String schemeDescription;

    /**
     * 病历简述
     */
    private String patientLawsuit;

    /**
     * 患者照片文件
     */
    @JsonProperty("patientPhoto")
    private String patientPhoto;




    /**
     * X影像文件
     */
    private String patientX;

    /**
     * 口腔影像文件
     */
    private String oralImaging;


    /**
     * cbcat 识别文件
     */
    private String cBCTFile;

}
