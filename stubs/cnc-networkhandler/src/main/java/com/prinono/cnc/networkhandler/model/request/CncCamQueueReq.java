// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 查询加工队列
 */
@Data
public class CncCamQueueReq {

    private String hardwareCode;
}
