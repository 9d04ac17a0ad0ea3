/*
 * Request body for saving an order: patient data, a type code, and an orthodontic section or a
 * shared repair/implant section, plus optional Medit origin flag and creation time.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class SaveOrderReq {

    /**
     * 订单ID，用于区分编辑，仅传 新建：空，编辑：有值
     */
    private Long orderId;

    /*
    订单类型：1-矫治订单，2-修复订单，4-种植订单
     */
    private Integer type;

    /**
     * 患者信息
     */
    private PatientReq patient;

    /**
     * 矫治订单
     */
    private SaveOrthodonticOrderReq orthodonticOrder;

    /**
     * 修复订单，种植订单
     */
    private SaveRepairAndPlantOrderReq repairAndPlantOrder;

    /**
     * 是否来自MEDIT订单
     */
    private Boolean fromMedit;

    /**
     * Medit创建订单时间
     */
    private Long meditCreateTime;

}
