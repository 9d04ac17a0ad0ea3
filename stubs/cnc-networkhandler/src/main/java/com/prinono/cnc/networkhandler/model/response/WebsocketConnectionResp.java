// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.response;

import lombok.Data;

/**
 * 加工机的websocket连接信息
 */
@Data
public class WebsocketConnectionResp {

    private String websocketUrl;

    private String serverAddress;
}
