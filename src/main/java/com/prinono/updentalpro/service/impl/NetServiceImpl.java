/*
 * Reports local network addresses and checks internet reachability. getLocalIp joins the host
 * addresses returned by NetUtil with commas, so two interfaces give "a,b", and a SocketException
 * becomes the generic FAIL business error. judgeInternet runs the remote isOnline call through
 * TimeoutExecutor with a 3-second limit.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.Executor.TimeoutExecutor;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.NetService;
import com.prinono.updentalpro.util.NetUtil;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NetServiceImpl implements NetService {

    @Autowired
    private HttpRemoteUrlService httpRemoteUrlService;

    @Override
    public String getLocalIp() {
        try {
            return NetUtil.getLocalIp4AddressFromNetworkInterface().stream()
                    .map(InetAddress::getHostAddress)
                    .collect(Collectors.joining(","));
        } catch (SocketException e) {
            throw new BusinessRuntimeException(StateCodeEnum.FAIL);
        }
    }

    @Override
    public Boolean judgeInternet() {
        // true reaches the caller only if isOnline returns within the limit; what happens on a
        // timeout or an error is decided by TimeoutExecutor.
        return TimeoutExecutor.runWithTimeout(() -> {
            httpRemoteUrlService.isOnline();
            return true;
        }, 3L, TimeUnit.SECONDS);
    }
}
