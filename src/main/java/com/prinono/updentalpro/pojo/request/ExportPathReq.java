package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class ExportPathReq {

    private Long orderId;

    private String rootPath;
}
