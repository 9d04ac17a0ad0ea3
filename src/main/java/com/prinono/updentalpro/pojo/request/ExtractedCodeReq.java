package com.prinono.updentalpro.pojo.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 类说明：提取码
 */
@Data
public class ExtractedCodeReq {

    /**
     * 订单id
     */
    @NotNull(message = "tradeId不能为空")
    private Long orderId;

    /**
     * 提取码
     */
    @NotBlank(message = "extractedCode不能为空")
    private String extractedCode;
}
