package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class ConnectCncReq {

    /**
     * 加工机ip
     */
    private String ip;
}
