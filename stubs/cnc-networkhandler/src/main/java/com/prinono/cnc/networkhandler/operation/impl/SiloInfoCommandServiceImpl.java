// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation.impl;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;
import com.prinono.cnc.networkhandler.operation.SiloInfoCommandService;

public class SiloInfoCommandServiceImpl extends AbstractCommandService implements SiloInfoCommandService {

    @Override
    public Boolean clearMillingCode(SocketBaseReq req) {
        return send(req, "clearMillingCode");
    }

    @Override
    public Boolean refueling(SocketBaseReq req, Integer start, Integer end) {
        return send(req, "refueling", "start", start, "end", end);
    }

    @Override
    public Boolean saveCalibration(SocketBaseReq req, Integer siloCode) {
        return send(req, "saveCalibration", "siloCode", siloCode);
    }
}
