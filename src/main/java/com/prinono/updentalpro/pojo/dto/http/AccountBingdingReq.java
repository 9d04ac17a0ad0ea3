package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class AccountBingdingReq {
    // 绑定的手机号或邮箱
    private String account;
    // 1 手机 2 邮箱
    private Integer accountType;
    private String areaCode;
    // 验证码
    private String code;
}
