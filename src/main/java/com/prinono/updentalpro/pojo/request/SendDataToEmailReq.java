/*
 * Holds the request fields for sending an order's data to an email address, along with patient,
 * remark, operator, company, factory and process settings. Only orderId and email carry
 * validation: orderId must be non-null, and email must be non-blank and well formed. Those two
 * fields are also the only ones marked with WorkFlowParameter, which ties them to the matching
 * workflow parameters.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.frame.workflow.WorkFlowParameter;
import com.prinono.updentalpro.pojo.dto.http.LocalPatientReq;
import lombok.Data;

import javax.annotation.Nullable;
import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class SendDataToEmailReq {

    /**
     * 加工单ID
     */
    @NotNull(message = "orderId不能为空")
    @WorkFlowParameter(WorkFlowParameter.Parameter.orderId)
    private Long orderId;

    /**
     * 邮箱
     */
    @NotBlank(message = "email不能为空")
    @Email(message = "email不符合邮箱格式")
    @WorkFlowParameter(WorkFlowParameter.Parameter.email)
    private String email;

    // 患者参数
    private LocalPatientReq patientReq;

    // 备注
    private String remarks;

    // 操作人
    private Long operationUserId;

    // 送达公司
    private Long sendCompanyId;

    // 送达工厂
    private Long cooperativeFactoryId;

    /**
     * No constraint limits type, so it stays null when the client omits it.
     */
    private Integer type;

    /**
     * oemMark
     */
    @Nullable
    private String oemMark;

    /**
     * 生产工艺
     */
    private Integer productionProcess;

    /**
     * 加工方法
     */
    private Integer processingMethod;

    /**
     * 工法
     */
    private Integer designMethod;

    /**
     * 咬合方式
     */
    private Integer occlusalMode;

}
