package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class CamModelDownLoadReq {

    private Long orderId;

    private String workspace;
}
