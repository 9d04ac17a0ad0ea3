// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.handler;

import com.prinono.cnc.networkhandler.model.request.CncCamQueueReq;
import com.prinono.cnc.networkhandler.model.request.ReclaimerReq;
import com.prinono.cnc.networkhandler.model.request.ResortReq;
import com.prinono.cnc.networkhandler.model.request.TopReq;
import com.prinono.cnc.networkhandler.model.request.UpdateCncQueueReq;
import com.prinono.cnc.networkhandler.model.response.ProcessingQueueResp;

/**
 * 加工机的在线队列消息
 */
public interface OnlineQueueHandler {

    Boolean updateCncQueue(UpdateCncQueueReq req);

    ProcessingQueueResp getProcessingQueue(CncCamQueueReq req);

    Boolean reclaimer(ReclaimerReq req);

    Boolean resort(ResortReq req);

    Boolean top(TopReq req);
}
