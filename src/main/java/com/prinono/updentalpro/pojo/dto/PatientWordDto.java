/*
 * Holds the values poi-tl fills into a patient Word document: patient text fields, three picture
 * lists and a tooth list. Lombok generates getters, equals, hashCode, toString and setters that
 * return this, so calls can be chained.
 */
package com.prinono.updentalpro.pojo.dto;

import com.deepoove.poi.data.PictureRenderData;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 生成word文档的数据
 */
@Data
@Accessors(chain = true)
public class PatientWordDto {
    //基本信息
    private String doctorName;
    private String patientName;
    private String orderType;
    private String medicalRecordNum;
    private String sex;
    private String birthday;
    private String remark;
    private String customerNum;

    /**
     * 档案信息
     */
    private List<PictureRenderData> image;
    /**
     * Like image, holds poi-tl PictureRenderData entries.
     */
    private List<PictureRenderData> oral;
    private List<PictureRenderData> xray;

    /**
     * 牙齿信息
     */
    private List<Tooth> toothList;


    /**
     * One tooth entry; static, so it is built without a PatientWordDto, with the same chained
     * setters.
     */
    @Data
    @Accessors(chain = true)
    public static class Tooth {
        private String tooth;
        private String styleType;
        private String finishMaterialName;
        private String colorName;
        private String missTooth;

    }
}
