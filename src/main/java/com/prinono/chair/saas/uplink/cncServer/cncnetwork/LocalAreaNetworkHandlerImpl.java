/*
 * Spring service bean implementing the local-area network handler contract; its only method takes
 * a CNC request and returns null for the websocket connection response.
 */
package com.prinono.chair.saas.uplink.cncServer.cncnetwork;

import com.prinono.cnc.networkhandler.handler.LocalAreaNetworkHandler;
import com.prinono.cnc.networkhandler.model.request.CncReq;
import com.prinono.cnc.networkhandler.model.response.WebsocketConnectionResp;

import org.springframework.stereotype.Service;

@Service
public class LocalAreaNetworkHandlerImpl implements LocalAreaNetworkHandler {
	@Override
	public WebsocketConnectionResp getWebSocketUrl(CncReq cncReq) {
		return null;
	}
}
