package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 在线授权信息
 */
@Data
public class AuthInfoResp {
    /**
     * 授权类型
     */
    private Integer type;
    /**
     * 授权名称
     */
    private String name;
    private Long startTime;
    private Long endTime;
    /**
     * 包含的其他授权
     */
    private String otherAuths;
    /**
     * AI牙冠剩余次数
     */
    private Integer aiCrownCount;
}
