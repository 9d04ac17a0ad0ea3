package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;

import lombok.Data;

/**
 * AI牙冠返回数据
 */
@Data
public class AiCrownAuthResp {
    /**
     * 授权类型
     */
    private Integer authType;
    /**
     * 授权状态
     */
    private Integer authStatus;
    /**
     * 剩余次数
     */
    private Integer remainingNumber;
    /**
     * 授权名称
     */
    @LanguageConvert(linkFrom = "authType", value = "authName")
    private String authName;
    /**
     * 授权详情
     */
    @LanguageConvert(linkFrom = "authType", value = "authDesc")
    private String authDesc;

}
