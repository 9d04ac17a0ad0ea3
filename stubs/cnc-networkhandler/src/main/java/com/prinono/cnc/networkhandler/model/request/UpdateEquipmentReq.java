// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 料仓及校准状态
 */
@Data
public class UpdateEquipmentReq {

    private String hardwareCode;

    private Integer isCalibration;

    private Integer isRefueling;

    private Integer calibrationSilo;

    private Integer millingSilo;
}
