/*
 * Snapshot of what a device is machining now: its queue id, current process step and row number,
 * remaining and total estimated time, and spindle speed as text.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Setters return this, so the snapshot can be filled in one chained expression.
 */
@Data
@Accessors(chain = true)
public class EquipmentProcessInfoDto {

    /**
     * 设备id
     */
    private Long equipmentId;
    /**
     * 队列id
     */
    private Long queueId;
    /**
     * 当前加工的工序
     */
    private String process;
    /**
     * 当前加工的行号
     */
    private Integer rowNum;
    /**
     * 当前程序剩余加工预估时间
     */
    private Integer surplusTime;
    /**
     * 当前程序加工预估总时间
     */
    private Integer surplueTimeTotal;
    //当前主轴速度
    private String mainAxisSpeed;
}
