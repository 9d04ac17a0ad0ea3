// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinono.cnc.networkhandler.model.response.CncScanRes;
import com.prinono.cnc.networkhandler.model.response.SwitchModeResp;
import com.prinono.cnc.networkhandler.operation.UDPSendService;
import com.prinono.cnc.networkhandler.packet.exception.NoUDPResponseException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UDP 报文为 UTF-8 json, 发往加工机的 cnc.udp.port 端口:
 * 扫描 {"type":"scan"}, 应答 {"type":"scan","cnc":{...}};
 * 切换模式 {"type":"switchMode","host","port","mode"}, 应答 {"type":"switchMode","code","msg","mode","cncMark"}.
 */
public class UDPSendServiceImpl implements UDPSendService {

    private static final Logger log = LoggerFactory.getLogger(UDPSendServiceImpl.class);

    /**
     * 加工机监听的端口
     */
    private final int cncPort = Integer.parseInt(setting("cnc.udp.port", "CNC_UDP_PORT", "10310"));

    /**
     * 扫描时额外单播的地址, 逗号分隔
     */
    private final String targets = setting("cnc.udp.targets", "CNC_UDP_TARGETS", "127.0.0.1");

    /**
     * 扫描时是否向本机各网段广播
     */
    private final boolean broadcast = Boolean.parseBoolean(setting("cnc.udp.broadcast", "CNC_UDP_BROADCAST", "false"));

    @Override
    public List<CncScanRes> scanCnc(List<InetAddress> localAddrs, int timeout) {
        List<CncScanRes> result = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] scan = "{\"type\":\"scan\"}".getBytes(StandardCharsets.UTF_8);
            for (InetAddress target : scanTargets(localAddrs)) {
                try {
                    socket.send(new DatagramPacket(scan, scan.length, target, cncPort));
                } catch (IOException e) {
                    log.warn("cnc scan send to {} failed: {}", target, e.getMessage());
                }
            }
            long deadline = System.currentTimeMillis() + timeout;
            DatagramPacket packet;
            while ((packet = receive(socket, deadline)) != null) {
                JSONObject reply = parse(packet);
                if (reply == null || !"scan".equals(reply.getString("type")) || reply.getJSONObject("cnc") == null) {
                    continue;
                }
                CncScanRes res = new CncScanRes();
                res.setIp(packet.getAddress().getHostAddress());
                res.setPort(packet.getPort());
                res.setCnc(reply.getJSONObject("cnc").toJavaObject(CncScanRes.CncInfo.class));
                result.add(res);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    @Override
    public SwitchModeResp switchMode(String cncIp, String serverName, Integer serverPort, int mode, int timeout) throws NoUDPResponseException {
        JSONObject request = new JSONObject();
        request.put("type", "switchMode");
        request.put("host", serverName);
        request.put("port", serverPort);
        request.put("mode", mode);
        byte[] bytes = request.toJSONString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress cnc = InetAddress.getByName(cncIp);
            socket.send(new DatagramPacket(bytes, bytes.length, cnc, cncPort));
            long deadline = System.currentTimeMillis() + timeout;
            DatagramPacket packet;
            while ((packet = receive(socket, deadline)) != null) {
                JSONObject reply = parse(packet);
                if (reply != null && packet.getAddress().equals(cnc) && "switchMode".equals(reply.getString("type"))) {
                    return reply.toJavaObject(SwitchModeResp.class);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new NoUDPResponseException("no switchMode response from " + cncIp + ":" + cncPort);
    }

    private Set<InetAddress> scanTargets(List<InetAddress> localAddrs) throws IOException {
        Set<InetAddress> result = new LinkedHashSet<>();
        if (broadcast && localAddrs != null) {
            for (InetAddress local : localAddrs) {
                NetworkInterface ni = NetworkInterface.getByInetAddress(local);
                if (ni == null) {
                    continue;
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getAddress().equals(local) && ia.getBroadcast() != null) {
                        result.add(ia.getBroadcast());
                    }
                }
            }
        }
        for (String target : targets.split(",")) {
            if (target.trim().isEmpty()) {
                continue;
            }
            try {
                result.add(InetAddress.getByName(target.trim()));
            } catch (UnknownHostException e) {
                log.warn("unknown cnc udp target {}", target);
            }
        }
        return result;
    }

    /**
     * @return 截止时间前收到的下一个报文, 超时返回 null
     */
    private static DatagramPacket receive(DatagramSocket socket, long deadline) throws IOException {
        long remaining = deadline - System.currentTimeMillis();
        if (remaining <= 0) {
            return null;
        }
        socket.setSoTimeout((int) remaining);
        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
        try {
            socket.receive(packet);
            return packet;
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    private static JSONObject parse(DatagramPacket packet) {
        try {
            return JSON.parseObject(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            log.warn("ignore udp packet from {}: {}", packet.getAddress(), e.getMessage());
            return null;
        }
    }

    private static String setting(String property, String env, String defaultValue) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }
}
