// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.dispatcher;

import com.prinono.cnc.networkhandler.handler.LocalAreaNetworkHandler;
import com.prinono.cnc.networkhandler.model.request.CncReq;
import com.prinono.cnc.networkhandler.model.response.CncResponse;
import com.prinono.cnc.networkhandler.model.response.WebsocketConnectionResp;
import com.prinono.cnc.networkhandler.utils.EncryptBaseInput;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 局域网连接信息入口: POST /cloudServer/cloud/lan/getWebSocketUrl
 */
@RequestMapping("/cloudServer/cloud/lan")
public abstract class CncLocalAreaNetworkDispatcher extends AbstractDispatcher {

    private LocalAreaNetworkHandler localAreaNetworkHandler;

    protected void setLocalAreaNetworkHandler(LocalAreaNetworkHandler localAreaNetworkHandler) {
        this.localAreaNetworkHandler = localAreaNetworkHandler;
    }

    @PostMapping("/getWebSocketUrl")
    public CncResponse<WebsocketConnectionResp> getWebSocketUrl(@RequestBody EncryptBaseInput<CncReq> input) {
        return CncResponse.ok(localAreaNetworkHandler.getWebSocketUrl(decode(input, CncReq.class)));
    }
}
