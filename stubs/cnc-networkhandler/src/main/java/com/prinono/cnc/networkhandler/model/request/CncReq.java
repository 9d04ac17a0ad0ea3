// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 加工机上报的通用消息
 */
@Data
public class CncReq {

    private String hardwareCode;

    private String cncMark;

    /**
     * 运行总时长
     */
    private Integer runningTime;

    /**
     * 模式 1 离线 3 局域网
     */
    private Integer model;

    /**
     * 场景码 见 SceneType
     */
    private Integer code;
}
