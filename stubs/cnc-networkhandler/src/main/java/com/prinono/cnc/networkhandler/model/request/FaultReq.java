// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 故障
 */
@Data
public class FaultReq {

    private String hardwareCode;

    /**
     * 故障码(数字)
     */
    private String errCode;

    private String errMsg;

    private Integer errTime;

    private Boolean sendToUser;
}
