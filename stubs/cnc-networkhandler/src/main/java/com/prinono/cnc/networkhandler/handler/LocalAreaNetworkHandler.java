// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.handler;

import com.prinono.cnc.networkhandler.model.request.CncReq;
import com.prinono.cnc.networkhandler.model.response.WebsocketConnectionResp;

/**
 * 局域网连接
 */
public interface LocalAreaNetworkHandler {

    WebsocketConnectionResp getWebSocketUrl(CncReq req);
}
