package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 密钥兑换功能
 */
@Data
public class KeyAuthReq {

    /**
     * 账号，为空时取当前登录账号
     */
    private String account;

    /**
     * 兑换密钥
     */
    private String key;
}
