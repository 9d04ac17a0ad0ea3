// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 队列置顶
 */
@Data
public class TopReq {

    private String hardwareCode;

    private Long camOrderId;
}
