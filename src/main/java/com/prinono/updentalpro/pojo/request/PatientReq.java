/*
 * Holds patient data bound from a JSON request; Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.prinono.updentalpro.pojo.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prinono.updentalpro.pojo.entity.Attachment;
import lombok.Data;

import java.util.List;

@Data
public class PatientReq {

    private Long id;

    private String name;

    private Integer gender;

    private String medicalNumber;

    private Long birthday;

    private Long lastOrderTime;

    private String contract;

    private Integer pregnant;

    private String allergy;

    private List<Long> pastMedicalHistory;

    private String pastMedicalHistoryRemark;

    private List<Long> oralHabits;

    private String oralHabitsRemark;

    private Long doctorId;

    private String doctorName;

    private String patientLawsuit;

    private List<Attachment> patientPhoto;

    private List<Attachment> oralImaging;

    /**
     * Jackson would derive the key "xray" from getXRay, so this pins the JSON key to "xRay".
     */
    @JsonProperty("xRay")
    private List<Attachment> xRay;

    private List<Attachment> cbct;

    /**
     * Hand-written so the setter also binds "xRay"; Lombok then skips generating its own.
     */
    @JsonProperty("xRay")
    public void setXRay(List<Attachment> xRay) {
        this.xRay = xRay;
    }
}
