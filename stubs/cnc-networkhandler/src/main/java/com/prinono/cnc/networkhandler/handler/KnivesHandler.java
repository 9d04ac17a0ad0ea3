// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.handler;

import com.prinono.cnc.networkhandler.model.request.KnivesReq;

/**
 * 加工机上报的刀具消息
 */
public interface KnivesHandler {

    Boolean knives(KnivesReq req);
}
