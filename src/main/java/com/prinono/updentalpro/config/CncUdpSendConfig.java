package com.prinono.updentalpro.config;

import com.prinono.cnc.networkhandler.operation.UDPSendService;
import com.prinono.cnc.networkhandler.operation.impl.UDPSendServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CncUdpSendConfig {

    @Bean
    public UDPSendService udpSendService() {
        return new UDPSendServiceImpl();
    }
}
