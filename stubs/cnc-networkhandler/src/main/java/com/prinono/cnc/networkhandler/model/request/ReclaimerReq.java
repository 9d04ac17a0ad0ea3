// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 上料/收料
 */
@Data
public class ReclaimerReq {

    private String hardwareCode;

    private Long camId;

    private Integer siloCode;

    private Integer type;
}
