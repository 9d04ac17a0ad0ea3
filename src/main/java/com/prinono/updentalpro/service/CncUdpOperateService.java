/*
 * Declares discovery and connection control for CNC machines: setting local network addresses,
 * scanning, connecting with a mode-switch response, reconnecting and disconnecting by ID.
 */
package com.prinono.updentalpro.service;

import com.prinono.cnc.networkhandler.model.response.SwitchModeResp;
import com.prinono.updentalpro.pojo.dto.CncUdpScanDto;
import com.prinono.updentalpro.pojo.request.ConnectCncReq;

import java.net.InetAddress;
import java.util.List;

public interface CncUdpOperateService {
    void setLocalAddr(List<InetAddress> localAddresses);

    List<CncUdpScanDto> scanCnc(int count);

    SwitchModeResp connectCnc(ConnectCncReq req);

    void tryReconnect();

    void disConnectCnc(Long id);
}
