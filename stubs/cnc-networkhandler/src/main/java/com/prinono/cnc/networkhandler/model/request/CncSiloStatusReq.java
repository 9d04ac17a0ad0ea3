// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import java.util.List;

import lombok.Data;

/**
 * 料仓状态
 */
@Data
public class CncSiloStatusReq {

    private String hardwareCode;

    private Integer calibrationSilo;

    private Integer millingSilo;

    private List<CncSilo> cncSilo;

    @Data
    public static class CncSilo {

        private Integer siloCode;

        private Boolean cncSiloStatus;
    }
}
