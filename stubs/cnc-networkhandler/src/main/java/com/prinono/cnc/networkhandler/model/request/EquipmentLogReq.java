// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 维护记录
 */
@Data
public class EquipmentLogReq {

    private String hardwareCode;

    /**
     * 见 MaintainType
     */
    private Integer maintainType;

    private Integer maintainTime;
}
