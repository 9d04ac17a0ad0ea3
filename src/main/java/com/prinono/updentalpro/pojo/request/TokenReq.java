package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class TokenReq {

    private String account;

    private String password;

    /**
     * 账号类型(1->手机 2->邮箱)
     */
    private Integer accountType;
}
