// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 运行状态
 */
@Data
public class RunningStatusReq {

    private String hardwareCode;

    private String cncMark;

    private Integer runningStatus;

    private Integer pressure;

    private Integer cleaner;

    private Integer saveDoor;

    private Integer binDoor;
}
