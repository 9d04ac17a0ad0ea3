// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation;

import com.prinono.cnc.networkhandler.model.response.CncScanRes;
import com.prinono.cnc.networkhandler.model.response.SwitchModeResp;
import com.prinono.cnc.networkhandler.packet.exception.NoUDPResponseException;

import java.net.InetAddress;
import java.util.List;

/**
 * 通过UDP发现加工机并切换其模式
 */
public interface UDPSendService {

    /**
     * @param localAddrs 本机地址, 用于计算广播地址
     * @param timeout    等待应答的毫秒数
     */
    List<CncScanRes> scanCnc(List<InetAddress> localAddrs, int timeout);

    /**
     * @param mode 3 局域网(连接本服务) 1 离线(断开)
     * @throws NoUDPResponseException 超时无应答
     */
    SwitchModeResp switchMode(String cncIp, String serverName, Integer serverPort, int mode, int timeout) throws NoUDPResponseException;
}
