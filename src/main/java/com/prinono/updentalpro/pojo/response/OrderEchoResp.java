/*
 * Holds an order's data for echoing back into a form: id, type, creation time, patient and one
 * sub-object per order type, with Lombok's @Data generating accessors.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 订单回显
 */
@Data
public class OrderEchoResp {

    private Long orderId;

    private Integer type;

    private Long createTime;

    /**
     * 患者信息
     */
    private PatientEchoResp patient;

    /**
     * 正畸订单回显
     */
    private OrthodonticOrderEchoResp orthodonticOrder;

    /**
     * 修复种植订单回显
     */
    private RepairAndPlantOrderEchoResp repairAndPlantOrder;

    /**
     * nest订单回显
     */
    private NestOrderEchoResp nestOrder;

    /**
     * 是否来自medit
     */
    private Boolean fromMedit = false;

    private String occlusalRelationship;
}
