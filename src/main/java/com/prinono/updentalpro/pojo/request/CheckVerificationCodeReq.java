package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 校验验证码
 */
@Data
public class CheckVerificationCodeReq {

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
}
