/*
 * Flat record of one order with its patient and doctor details. Lombok @Data generates getters,
 * setters, equals, hashCode and toString for every field, so no accessor code appears here.
 */
package com.prinono.updentalpro.pojo.dto.backup;

import lombok.Data;

import java.util.Date;

@Data
public class BackupOrderDto {

    private String orderNum;
    private Long companyId;
    private Integer createTime;

    private String patientName;
    private String midicalNumber;
    private Integer type;

    private String patientSex;
    private Date patientBirthday;
    private String patientMobile;
    private String patientEmail;
    private String patientAddress;
    private Integer patientGmtCreate;

    private String doctorName;

}
