package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class UpdateCompanyReq {

    private String companyName;

    private String userName;

    private String email;

    private String areaCode;

    private String phone;
}
