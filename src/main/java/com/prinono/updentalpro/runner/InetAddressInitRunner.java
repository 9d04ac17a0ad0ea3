/*
 * Collects the local addresses returned by NetUtil.getAllInterface and passes the whole list to
 * CncUdpOperateService.setLocalAddr at startup. This happens once, so addresses that change after
 * startup are not picked up here.
 */
package com.prinono.updentalpro.runner;

import com.prinono.cnc.networkhandler.utils.NetUtil;
import com.prinono.updentalpro.service.CncUdpOperateService;

import java.net.InetAddress;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class InetAddressInitRunner implements ApplicationRunner {
    @Autowired
    private CncUdpOperateService cncUdpOperateService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        List<InetAddress> list = NetUtil.getAllInterface();
        cncUdpOperateService.setLocalAddr(list);
    }
}
