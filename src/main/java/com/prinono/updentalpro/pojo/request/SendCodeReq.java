package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class SendCodeReq {

    private String phone;

    private String areaCode;
}
