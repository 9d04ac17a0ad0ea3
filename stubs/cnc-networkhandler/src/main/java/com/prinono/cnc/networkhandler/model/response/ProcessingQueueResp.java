// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.response;

import java.util.List;

import lombok.Data;

/**
 * 加工机的加工队列
 */
@Data
public class ProcessingQueueResp {

    /**
     * 正在加工的cam(单元素, 可为 null)
     */
    private List<NewCncCamQueueResp> inProcess;

    private List<NewCncCamQueueResp> toBeProcessed;
}
