package com.prinono.updentalpro.pojo.request.aicrown;

import lombok.Data;

/**
 * 申请AI牙冠试用
 */
@Data
public class ApplyAiCrownReq {

    private String name;

    private String phone;

    private String email;

    private String companyName;
}
