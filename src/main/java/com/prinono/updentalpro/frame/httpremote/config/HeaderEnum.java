package com.prinono.updentalpro.frame.httpremote.config;

/**
 * 远程调用从当前请求透传的请求头, 请求中没有时用默认值
 */
public enum HeaderEnum {
    source("source", "PC:CHAIR"),
    subsystemid("subsystemid", "2"),
    tenantid("tenantid", "1000"),
    accept_language("Accept-Language", null),
    token("token", null);

    public final String header;

    public final String defaultValue;

    HeaderEnum(String header, String defaultValue) {
        this.header = header;
        this.defaultValue = defaultValue;
    }
}
