package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 兑换功能
 */
@Data
public class ExchangeReq {

    private String account;

    /**
     * 兑换密钥
     */
    private String key;
}
