package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ServerFinderCallbackDataDto {
    private Integer code;
    // 热点名称
    private String terminal;
    private Boolean isNeedPassword;
    private Integer port;
    private String source;
    private String serverId;
}
