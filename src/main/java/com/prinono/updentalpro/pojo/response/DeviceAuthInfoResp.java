/*
 * Response object that carries a device's customer, serial number, authorization, binding and
 * restriction details. Lombok generates its accessors, and because chaining is on, each setter
 * returns the object so several fields can be set in one expression.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Every field except isContract starts as null until it is set; isContract starts as false, so an
 * unset response reads as not activated.
 */
@Data
@Accessors(chain = true)
public class DeviceAuthInfoResp {
    /**
     * 客户id
     */
    private Long custId;
    /**
     * 客户名称
     */
    private String custName;
    /**
     * 序列号
     */
    private String SN;
    /**
     * 设备授权状态
     */
    private Integer status;
    /**
     * 到期时间
     */
    private Integer expireDate;
    /**
     * 审核未通过原因
     */
    private String reason;

    /**
     * This is kept apart from status and carries no default, so it stays null unless the caller
     * sets it explicitly.
     */
    private Integer authStatus;
    /**
     * 原始申请企业id
     */
    private Long aboriginalCompanyId;
    /**
     * 原始申请企业名称
     */
    private String aboriginalCompanyName;
    /**
     * 设备绑定状态
     */
    private Integer bindApplyStatus;
    /**
     * 绑定失败原因
     */
    private String bindReason;

    /**
     * 限制说明
     */
    private String restrictionNote;

    /**
     * 是否已激活
     */
    private Boolean isContract = false;
    /**
     * 该序列号设备是否已经被使用
     */
    private Boolean isUsed;
    /**
     * 该序列号设备是否被限制
     */
    private Boolean isBeRestricted;
}
