// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;

/**
 * 在线队列指令
 */
public interface OnlineInfoCommandService {

    /**
     * 通知加工机队列已变化, 加工机随后重新获取加工队列
     */
    Boolean hasChanged(SocketBaseReq req);
}
