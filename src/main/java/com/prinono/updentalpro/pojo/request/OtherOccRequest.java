package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class OtherOccRequest {

    private Long orderId;

    private String rootPath;
}
