/*
 * Request with a hardware code, silo number and job id; only hardwareCode is constrained, so the
 * other two may be null.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ConfirmReq {
    // 硬件编码
    @NotBlank(message = " hardwareCode不能为空")
    private String hardwareCode;

    // 料仓编号
    private Integer siloCode;

    // 加工id
    private Long camId;
}
