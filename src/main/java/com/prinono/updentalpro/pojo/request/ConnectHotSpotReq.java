package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class ConnectHotSpotReq {

    private String clientIp;

    private String clientHotSpotName;

    private String password;
}
