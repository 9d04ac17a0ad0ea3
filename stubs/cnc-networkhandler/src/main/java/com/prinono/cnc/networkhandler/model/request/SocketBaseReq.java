// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import lombok.Data;

/**
 * 下发指令的目标加工机
 */
@Data
public class SocketBaseReq {

    /**
     * 加工机的 cncMark, 即 websocket 的 sid
     */
    private String sid;

    private String hardwareCode;
}
