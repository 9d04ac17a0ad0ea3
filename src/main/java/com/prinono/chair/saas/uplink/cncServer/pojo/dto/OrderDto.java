/*
 * Carries one order's doctor, patient, trade and status fields as a plain data holder; Lombok
 * generates its getters, setters, equals, hashCode and toString.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each generated setter return this, so fields can be set in one expression
 * such as new OrderDto().setId(1L).setPatientName(name).
 */
@Data
@Accessors(chain = true)
public class OrderDto {


    /**
     * Wrapper types here and below let any field stay null until it is set.
     */
    private Long id;

    /**
     * 医生姓名
     */
    private String doctorName;

    /**
     * 患者姓名
     */
    private String patientName;

    /**
     * 出生日期
     */
    private String patientBirthdate;

    /**
     * 患者性别
     */
    private Integer patientSex;

    /**
     * 商户订单号
     */
    private String labTradeinfoNum;

    /**
     * 病历号
     */
    private String midicalNumber;

    /**
     * 备注
     */
    private String labMemo;

    /**
     * 订单类型
     */
    private Integer orderType;

    /**
     * 单据类型
     */
    private Integer tradeType;

    /**
     * 生产状态
     */
    private Integer tradeStatus;

    /**
     * 工单到椅位状态
     */
    private String chairOrderStatus;

    /**
     * 上一个节点：
     */
    private Integer lastReturnNode;

    /**
     * 意向牙位
     */
    private Integer toothItem;

    /**
     * 创建时间戳：
     */
    private Integer gmtCreate;

    /**
     * 创建人：
     */
    private String createStaffName;

    /**
     * 逻辑删除标识：
     */
    private Boolean isDeleted;

    /**
     * 是否旧类型
     */
    private Integer ifGenre;

    /**
     * 是否退回
     */
    private Boolean isReturn;

    /**
     * 操作人
     */
    private Long operationStaffId;

}
