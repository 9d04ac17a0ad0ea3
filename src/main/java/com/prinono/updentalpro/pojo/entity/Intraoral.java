/*
 * Holds one intraoral hardware unit as a mapped document, with no behaviour of its own. It records
 * the unit's code, serial number and brand, its contract, authorization and binding states, its
 * offline authorization expiry, and the contact details and reasons given for binding or unbinding
 * it. Every field is a wrapper type with no default, so unset values stay null.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 硬件实体
 */
@Data
public class Intraoral {
    /**
     * The AUTO strategy assigns this id. Because the flags are Boolean wrappers, Lombok names
     * their getters getIsContract and getIsSync rather than isContract, and the SN field gets
     * getSN and setSN.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 硬件编号
     */
    private String hardwareCode;

    /**
     * 是否签约硬件
     */
    private Boolean isContract;

    /**
     * 品牌名称
     */
    private String factoryName;

    /**
     * 品牌id
     */
    private Long factoryId;

    /**
     * 待同步的数量
     */
    private Integer needSyncCount;

    /**
     * 是否被授权转移
     */
    private Boolean isBeRestricted;

    /**
     * 是否已经同步
     */
    @Deprecated
    private Boolean isSync;

    /**
     * 硬件序列号
     */
    private String SN;

    /**
     * 硬件状态
     */
    private Integer status;

    /**
     * 离线授权过期日期
     */
    private Integer expireDate;

    /**
     * 解绑理由
     */
    private String reason;

    /**
     * 授权状态
     */
    private Integer authStatus;

    /**
     * 设备绑定状态
     */
    private Integer bindApplyStatus;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 手机
     */
    private String phone;

    /**
     * 申请绑定原因
     */
    private String bindReason;

    /**
     * 状态描述
     */
    private String restrictionNote;

}
