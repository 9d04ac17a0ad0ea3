package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class VersionReq {

    private String version;
}
