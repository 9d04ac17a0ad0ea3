package com.prinono.updentalpro.pojo.request;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 直接分享
 */
@Data
public class DirectShareReq {

    @NotNull(message = "orderId不能为空")
    private Long orderId;

    // 备注
    private String remarks;
}
