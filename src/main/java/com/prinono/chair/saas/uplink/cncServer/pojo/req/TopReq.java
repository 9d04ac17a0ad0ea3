/*
 * Request pairing an equipment id with one CAM job id; the constraints reject either when null,
 * and setters chain.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TopReq {
    @NotNull(message = "equipmentId不能为空")
    private Long equipmentId;
    @NotNull(message = "camId不能为空")
    private Long camId;
}
