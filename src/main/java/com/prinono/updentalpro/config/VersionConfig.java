package com.prinono.updentalpro.config;

import cn.hutool.core.net.NetUtil;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
public class VersionConfig {
    @Value("${version}")
    private String currentVersion;

    @Value("${client-version}")
    private String currentClientVersion;

    public String getServerUniqueIdentifier(){
        String macAddress = NetUtil.getLocalMacAddress();
        return macAddress.replaceAll("-","")+"-"+currentVersion;
    }
}
