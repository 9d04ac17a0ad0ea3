package com.prinono.updentalpro.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetUtil {

    private static final Logger log = LoggerFactory.getLogger(NetUtil.class);

    /**
     * 本机已启用网卡的 IPv4 地址(不含回环、虚拟网卡)
     */
    public static List<Inet4Address> getLocalIp4AddressFromNetworkInterface() throws SocketException {
        List<Inet4Address> addresses = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
                continue;
            }
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    addresses.add((Inet4Address) address);
                }
            }
        }
        return addresses;
    }

    /**
     * 本机所有 IPv4 地址, 含 127.0.0.1
     */
    public static Set<String> getLocalIp4Addresses() {
        Set<String> result = new HashSet<>();
        result.add("127.0.0.1");
        try {
            getLocalIp4AddressFromNetworkInterface().forEach(a -> result.add(a.getHostAddress()));
        } catch (SocketException e) {
            log.error("获取本机地址失败", e);
        }
        return result;
    }

    public static String getLocalName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            log.error("获取本机名称失败", e);
            return "localhost";
        }
    }
}
