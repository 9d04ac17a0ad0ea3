package com.prinono.updentalpro.pojo.response.remote;

import lombok.Data;

import java.util.List;

/**
 * 用户产品信息
 */
@Data
public class UserProductResp {
    //产品id
    private Integer productId;
    //产品名称
    private String productName;
    //开始时间
    private Integer startTime;
    //结束时间
    private Integer endTime;
    //是否开启免费试用
    private Boolean isTrial = false;
    //免费试用url
    private String trialUrl;
    //免费试用类型(0:内置跳转，1:第三方跳转)
    private Integer trialUrlType;
    //是否开启购买
    private Boolean isBuy = false;
    //购买类型(0:内置跳转，1:第三方跳转)
    private Integer buyUrlType;
    //购买url
    private String buyUrl;
    //产品AI皇冠
    private Integer number;
    //权限功能列表
    private List<FunctionDto> functions;
}
