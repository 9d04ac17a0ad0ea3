package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import lombok.Data;

/**
 * 重置加工机
 */
@Data
public class ResetReq {

    private Long equipmentId;

    private String hardwareCode;
}
