/*
 * Carries one equipment fault record: the device id, fault code and description, the fault and
 * creation times as integers, and a flag for whether it was pushed.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Setters return this, so a record can be filled in one chained expression.
 */
@Data
@Accessors(chain = true)
public class EquipmentFaultLogDto {
    /**
     * 设备故障日志id
     */
    private Long id;
    /**
     * 设备id
     */
    private Long equipmentId;
    /**
     * 故障编号
     */
    private String faultCode;
    /**
     * 故障时间
     */
    private Integer faultTime;
    /**
     * 故障描述
     */
    private String faultMemo;
    /**
     * 创建时间
     */
    private Integer gmtCreate;
    /**
     * 是否已推送
     */
    private Boolean isPush;

}
