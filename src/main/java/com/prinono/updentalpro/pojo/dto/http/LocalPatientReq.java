package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class LocalPatientReq {
    private String name;
    private Integer gender;
    private String medicalNumber;
    private Long birthday;
    private String contract;
    private Integer pregnant;
    private String allergy;
    private String doctorName;
    // 口扫设备码
    private String hardWareCode;
    private String remark;
}
