// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.dto;

import lombok.Data;

/**
 * 扫描到的加工机
 */
@Data
public class CncScanEquipmentDto {

    private String hardwareCode;

    private String cncMark;

    private String model;

    private String subModel;

    /**
     * 状态, 5 为不可用
     */
    private String status;
}
