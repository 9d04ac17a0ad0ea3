/*
 * Response record for one row of a paged order list, with nested type-specific details; Jackson
 * serializes it, renaming status and reading createTime through the custom getter.
 */
package com.prinono.updentalpro.pojo.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Lombok generates the other accessors, equals, hashCode and toString, but keeps the hand-written
 * getCreateTime.
 */
@Data
public class OrderPageResp {

    private Long id;   //订单ID

    private Integer type;  //订单类型

    /**
     * Serialized under the key orderStatus, not status.
     */
    @JsonProperty("orderStatus")
    private Integer status;  //订单状态

    private Long doctorId;  //医生ID

    private String doctorName;  //医生姓名

    private Long patientId;  //病人ID

    private String patientName;  //病人姓名
    private Long intraoralCpuId;  //口内扫描设备ID

    private Long createTime;

    private Long modifyTime;

    private String preview;

    private Boolean isOnlyOral;

    private String orderPath;

    private Integer sendStatus;

    private String refuseReason;

    private Boolean fromMedit;
    private OrthodonticOrderPageResp orthodonticOrderPageResp;

    private RepairAndPlantOrderPageResp repairAndPlantOrderPageResp;

    private TreatyResp treatyResp;

    private String contractLabName;

    private String sendEmail;
    private Boolean sendFactoryFlag;

    private NestOrderPageResp nestOrderPageResp;

    private Integer expatriateStatus;

    private Boolean expatriateFlag;

    private String expatriateRefusalReason;

    private String expatriateCompany;

    private String occlusalRelationship;

    // 返回修改时间作为创建时间
    public Long getCreateTime() {
        // Serialized createTime therefore equals modifyTime, and is null whenever modifyTime is
        // null.
        return modifyTime;
    }
}
