/*
 * Request body for an intraoral order, carrying the receiving company and order ID as workflow
 * parameters, plus doctor, patient, device code, remarks and a deprecated per-tooth list.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.frame.workflow.WorkFlowParameter;
import lombok.Data;

import java.util.List;

@Data
public class AddIntraoralMakeReq {


    @WorkFlowParameter(WorkFlowParameter.Parameter.receiveCompanyId)
    private Long companyId;

    @WorkFlowParameter(WorkFlowParameter.Parameter.receiveCompanyName)
    private String companyName;

    @WorkFlowParameter(WorkFlowParameter.Parameter.orderId)
    private Long orderId;

    /**
     * 下单人id
     */
    private Long operationUserId;

    /**
     * 医生名称
     */
    private String doctorName;

    /**
     * 病人名称
     */
    private String patientName;


    private String hardWareCode;

    /**
     * 订单备注
     */
    private String remarks;

    /**
     * Marked deprecated; each entry pairs a tooth position with that tooth's own remark.
     */
    @Deprecated
    private List<AddIntraoralMakeToothReq> toothList;

    @Data
    public static class AddIntraoralMakeToothReq{
        /**
         * 牙位
         */
        private String tooth;
        /**
         * 牙位备注
         */
        private String toothRemarks;
    }
}
