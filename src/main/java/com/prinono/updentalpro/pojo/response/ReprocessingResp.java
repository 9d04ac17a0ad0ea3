package com.prinono.updentalpro.pojo.response;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

/**
 * 返工通知响应实体
 */
@Data
public class ReprocessingResp {
    /** 订单id */
    private Long orderId;
    /** 返工状态：0-未确认，1-已确认 */
    private Integer status;
    /** 患者姓名 */
    private String patientName;
    /** 牙位编号 */
    private List<String> toothNumbers;
    /** 文件列表 */
    private List<ModelDTO> modelList;

    /**
     * 模型信息DTO
     */
    @Data
    @AllArgsConstructor
    public static class ModelDTO {
        /** 模型id */
        private Long modelId;
        /** 模型类型：1-设计模型，2-步骤模型 */
        private Integer modelType;
    }
}
