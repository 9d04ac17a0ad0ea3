package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 客户端状态返回类
 */
@Data
public class WebsocketConnectionResp {
    /** 配置Websocket的路由模块 */
    private String websocketUrl;
    /** 客户端的连接地址 */
    private String serverAddress;
}
