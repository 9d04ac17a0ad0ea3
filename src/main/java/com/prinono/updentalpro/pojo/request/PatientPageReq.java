package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class PatientPageReq {

    /**
     * 医生、患者姓名或病历号
     */
    private String keyword;
}
