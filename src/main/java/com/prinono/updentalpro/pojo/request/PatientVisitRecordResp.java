package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.TreatyResp;

import java.util.List;

import lombok.Data;

/**
 * 患者就诊记录
 */
@Data
public class PatientVisitRecordResp {

    private Long orderId;

    /**
     * 订单类型
     */
    private Integer type;

    private Long modifyTime;

    /**
     * 处方信息
     */
    private TreatyResp treatyResp;

    private List<PreviewableModelResp> previewableModels;
}
