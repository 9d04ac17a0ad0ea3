// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation.impl;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;
import com.prinono.cnc.networkhandler.operation.InfoCommandService;

public class InfoCommandServiceImpl extends AbstractCommandService implements InfoCommandService {

    @Override
    public Boolean ncDownloadStatus(SocketBaseReq req, Long queueId) {
        return send(req, "ncDownloadStatus", "queueId", queueId);
    }
}
