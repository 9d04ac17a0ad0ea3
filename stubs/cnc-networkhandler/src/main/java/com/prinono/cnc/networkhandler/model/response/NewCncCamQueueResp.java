// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.response;

import java.util.List;

import lombok.Data;

/**
 * 队列中的cam
 */
@Data
public class NewCncCamQueueResp {

    private Long camOrderId;

    private String camOrderName;

    private String otherName;

    /**
     * 加工机上显示的按钮
     */
    private Integer button;

    private List<NcListResp> list;
}
