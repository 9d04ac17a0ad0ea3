package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 产品授权(权限点)本地记录
 */
@Data
public class ProductPermissionPoints {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long productId;

    // 产品名称
    private String name;

    // 功能权限 json(List<SysFunctionResp>)
    private String productAuth;

    private Boolean enabled;

    private Boolean expired;

    // 开始时间(秒)
    private Long startTime;

    // 过期时间(秒), -1 为永久
    private Long expiredTime;

    // AI牙冠剩余次数
    private Integer aiCrownCount;

    private Boolean isBuy;

    // 是否已申请试用
    private Boolean applyInfo;
}
