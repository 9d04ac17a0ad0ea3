// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation.impl;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;
import com.prinono.cnc.networkhandler.operation.ActionService;

public class ActionServiceImpl extends AbstractCommandService implements ActionService {

    @Override
    public Boolean reset(SocketBaseReq req) {
        return send(req, "reset");
    }

    @Override
    public Boolean start(SocketBaseReq req, Long ncId) {
        return send(req, "start", "ncId", ncId);
    }

    @Override
    public Boolean suspend(SocketBaseReq req) {
        return send(req, "suspend");
    }

    @Override
    public Boolean resetKnife(SocketBaseReq req) {
        return send(req, "resetKnife");
    }

    @Override
    public Boolean sprayWater(SocketBaseReq req) {
        return send(req, "sprayWater");
    }

    @Override
    public Boolean clear(SocketBaseReq req, String param) {
        return send(req, "clear", "param", param);
    }

    @Override
    public Boolean calibration(SocketBaseReq req) {
        return send(req, "calibration");
    }

    @Override
    public Boolean makeZero(SocketBaseReq req) {
        return send(req, "makeZero");
    }

    @Override
    public Boolean disassembly(SocketBaseReq req) {
        return send(req, "disassembly");
    }

    @Override
    public Boolean loose(SocketBaseReq req) {
        return send(req, "loose");
    }

    @Override
    public Boolean resetManipulator(SocketBaseReq req) {
        return send(req, "resetManipulator");
    }
}
