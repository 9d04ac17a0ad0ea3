/*
 * Request naming a hardware code, type, silo number and CAM job id; constraints require a
 * non-blank hardwareCode and non-null type and camId, while siloCode may be null.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CncSiloReq{
    @NotBlank(message = "hardwareCode不能为空")
    // 硬件编码
    private String hardwareCode;

    @NotNull(message = "type不能为空")
    private Integer type;

    // 料仓编号
    private Integer siloCode;

    @NotNull(message = "camId不能为空")
    // 加工id
    private Long camId;
}
