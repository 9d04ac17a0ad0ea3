// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import java.util.List;

import lombok.Data;

/**
 * 队列排序
 */
@Data
public class ResortReq {

    private String hardwareCode;

    private List<Long> camOrderIds;
}
