/*
 * Reorder request for one equipment; equipmentId must be non-null, while camIds carries no
 * constraint and may be null or empty.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ResortReq {
    @NotNull(message = "equipmentId不能为空")
    private Long equipmentId;
    // 设备后台camIds排序
    private List<Long> camIds;
}
