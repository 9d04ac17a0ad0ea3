/*
 * Request carrying only an equipment id, which the constraint requires to be non-null; setters
 * chain.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class EquipmentReq {
    @NotNull(message = "equipmentId不能为空")
    private Long equipmentId;
}
