package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.List;

/**
 * 上传中的订单模型
 */
@Data
public class UploadingModel {
    private Long orderId;
    private String patientName;
    private List<String> tooth;
    /**
     * 是否有上传失败的模型
     */
    private Boolean fail;
    private List<OrderUploadingModel> uploadingModels;

    @Data
    public static class OrderUploadingModel {
        private Long id;
        private Long fileId;
        private Integer status;
        private String name;
        private Integer type;
    }
}
