// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation.impl;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;
import com.prinono.cnc.networkhandler.operation.OnlineInfoCommandService;

public class OnlineInfoCommandServiceImpl extends AbstractCommandService implements OnlineInfoCommandService {

    @Override
    public Boolean hasChanged(SocketBaseReq req) {
        return send(req, "hasChanged");
    }
}
