// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import java.util.List;

import lombok.Data;

/**
 * 加工进度
 */
@Data
public class ProcessingInformationReq {

    private Long equipmentId;

    private String hardwareCode;

    private Long queueId;

    private String fileName;

    private Integer siloCode;

    private Integer isCalibration;

    private Integer isSuspend;

    /**
     * 进度(0-1的小数)
     */
    private String progress;

    private Integer rowNum;

    private Integer surplusTime;

    private Integer surplueTimeTotal;

    private Integer toolNum;

    private Integer knife;

    private String machineA;

    private String machineB;

    private String machineX;

    private String machineY;

    private String machineZ;

    private String mainAxisSpeed;

    private List<Object> cncInfo;

    private Long reqTime;
}
