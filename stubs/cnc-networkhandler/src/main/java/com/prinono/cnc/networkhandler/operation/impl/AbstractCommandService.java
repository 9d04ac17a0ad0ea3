// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation.impl;

import com.prinono.cnc.networkhandler.handler.PushHandler;
import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组装指令 {"cmd", "sid", "hardwareCode", "data"} 并交给 PushHandler
 */
public abstract class AbstractCommandService {

    private PushHandler pushService;

    public void setPushService(PushHandler pushService) {
        this.pushService = pushService;
    }

    protected Boolean send(SocketBaseReq req, String cmd, Object... keyValues) {
        if (req == null || pushService == null) {
            return false;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("cmd", cmd);
        command.put("sid", req.getSid());
        command.put("hardwareCode", req.getHardwareCode());
        command.put("data", data);
        return pushService.push(req.getSid(), command);
    }
}
