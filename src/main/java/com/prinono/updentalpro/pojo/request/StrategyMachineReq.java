package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class StrategyMachineReq {

    /**
     * cam订单id
     */
    private Long id;

    private String workspace;

    private Long jigId;
}
