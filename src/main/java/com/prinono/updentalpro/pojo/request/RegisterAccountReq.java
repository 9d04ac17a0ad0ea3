package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 注册账号
 */
@Data
public class RegisterAccountReq {

    /**
     * 手机号或邮箱
     */
    private String account;

    /**
     * 账号类型(1->手机 2->邮箱)
     */
    private Integer accountType;

    private String areaCode;

    /**
     * 验证码
     */
    private String code;

    private String password;

    private String companyName;

    private String userName;
}
