package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 通过验证码重置密码
 */
@Data
public class UpdatePassWordReq {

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
}
