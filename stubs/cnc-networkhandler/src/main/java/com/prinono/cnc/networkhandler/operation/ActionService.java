// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;

/**
 * 加工机动作指令
 */
public interface ActionService {

    Boolean reset(SocketBaseReq req);

    /**
     * @param ncId 0 表示不按队列直接开始
     */
    Boolean start(SocketBaseReq req, Long ncId);

    /**
     * 暂停/继续
     */
    Boolean suspend(SocketBaseReq req);

    Boolean resetKnife(SocketBaseReq req);

    Boolean sprayWater(SocketBaseReq req);

    Boolean clear(SocketBaseReq req, String param);

    Boolean calibration(SocketBaseReq req);

    Boolean makeZero(SocketBaseReq req);

    Boolean disassembly(SocketBaseReq req);

    Boolean loose(SocketBaseReq req);

    Boolean resetManipulator(SocketBaseReq req);
}
