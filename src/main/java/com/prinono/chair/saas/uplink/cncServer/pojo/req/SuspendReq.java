/*
 * Request naming equipment by id and hardware code; neither field is constrained, so either may be
 * null.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SuspendReq {
    private Long equipmentId;
    private String hardwareCode;
}
