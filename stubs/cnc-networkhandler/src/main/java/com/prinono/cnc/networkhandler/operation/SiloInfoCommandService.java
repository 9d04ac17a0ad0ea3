// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;

/**
 * 料仓指令
 */
public interface SiloInfoCommandService {

    Boolean clearMillingCode(SocketBaseReq req);

    Boolean refueling(SocketBaseReq req, Integer start, Integer end);

    Boolean saveCalibration(SocketBaseReq req, Integer siloCode);
}
