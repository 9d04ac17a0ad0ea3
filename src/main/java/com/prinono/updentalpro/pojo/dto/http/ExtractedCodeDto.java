/*
 * Request data that pairs a trade id with its extracted code. Validation rejects a null tradeId
 * and a blank extractedCode.
 */
package com.prinono.updentalpro.pojo.dto.http;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ExtractedCodeDto {

    /**
     * 订单id
     */
    @NotNull(message = "tradeId不能为空")
    private Long tradeId;
    /**
     * 邮寄/归还凭证
     */
    @NotBlank(message = "extractedCode不能为空")
    private String extractedCode;

}
