/*
 * Carries one order's details back to the client: identifiers, type, status, file paths, patient,
 * workflow entries and sub-objects for orthodontic, repair-and-plant and nest data. Lombok's @Data
 * generates the accessors Jackson uses, and the status field is written to JSON under the name
 * orderStatus.
 */
package com.prinono.updentalpro.pojo.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import lombok.Data;

import java.util.List;

@Data
public class OrderDetailResp {

    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 订单类型
     */
    private Integer type;

    /**
     * 订单状态
     */
    @JsonProperty(value = "orderStatus")
    private Integer status;

    /**
     * host
     */
    private String host;

    /**
     * 是否仅口扫单
     */
    private Boolean isOnlyOral;

    /**
     * 订单路径
     */
    private String orderPath;

    /**
     * nc文件地址
     */
    private String ncFilePath;

    /**
     * 患者信息
     */
    private PatientResp patient;

    /**
     * 工单流转信息
     */
    private List<WorkFlow> workFlowList;

    private OrthodonticOrderDetailResp orthodonticOrder;

    private RepairAndPlantOrderDetailResp repairAndPlantOrder;

    private TreatyResp treatyResp;

    /**
     * Starts as false, so it only becomes null if a setter assigns null.
     */
    private Boolean fromMedit = false;

    private NestOrderPageResp nestOrderPageResp;

    private RepairAndPlantOrderPageResp repairAndPlantOrderPageResp;

    private String occlusalRelationship;
}
