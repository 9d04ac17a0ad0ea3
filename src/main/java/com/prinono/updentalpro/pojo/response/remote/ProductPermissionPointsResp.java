/*
 * Carries one product's permission record from a remote response: enabled and expired flags,
 * expiry time, crown count, trial and purchase links with their jump types, an authorization code,
 * and grouped system functions. Lombok @Data generates accessors, equals, hashCode and toString.
 * The function list starts empty, so it is non-null unless a setter passes null.
 */
package com.prinono.updentalpro.pojo.response.remote;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个产品功能点权限表实体
 */
@Data
public class ProductPermissionPointsResp {
    /**
     * Marks id as the identifier for the mongo mapping library, with the AUTO id type.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    //产品id
    private Long productId;
    //是否启用
    private Boolean enabled;
    //是否过期
    private Boolean expired;
    //过期时间
    private Long expiredTime;
    //AI皇冠的数量或其他权限
    private Integer aiCrownCount;
    //是否显示立即申请
    private Boolean applyInfo;
    //是否显示购买
    private Boolean isBuy;
    //是否显示免费试用
    private Boolean isTrial;
    //免费试用url
    private String trialUrl;
    //购买url
    private String buyUrl;
    //产品授权码
    private String productAuth;
    //权限名称
    private String name;
    //免费试用跳转类型(0:内置跳转，1:第三方跳转)
    private Integer trialUrlType;
    //购买跳转类型(0:内置跳转，1:第三方跳转)
    private Integer buyUrlType;
    //系统功能列表
    private List<SysFunctionResp> functionRespList = new ArrayList<>();
}
