// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.handler;

import com.prinono.cnc.networkhandler.model.request.CncSiloStatusReq;
import com.prinono.cnc.networkhandler.model.request.UpdateEquipmentReq;

/**
 * 加工机上报的料仓消息
 */
public interface SiloHandler {

    Boolean updateCncSiloStatus(CncSiloStatusReq req);

    Boolean updateTradeEquipment(UpdateEquipmentReq req);
}
