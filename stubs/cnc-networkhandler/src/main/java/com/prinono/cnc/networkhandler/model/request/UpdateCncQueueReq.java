// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import java.util.List;

import lombok.Data;

/**
 * nc队列状态变更
 */
@Data
public class UpdateCncQueueReq {

    private String hardwareCode;

    private Long equipmentId;

    private List<Long> ncQueueIds;

    /**
     * 操作类型
     */
    private Integer type;

    private Integer siloCode;
}
