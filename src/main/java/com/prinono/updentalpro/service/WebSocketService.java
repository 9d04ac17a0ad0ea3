package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.WebSocket;
import com.prinono.updentalpro.pojo.request.WebsocketConnectionReq;
import com.prinono.updentalpro.pojo.response.WebsocketConnectionResp;

import java.util.Map;
import java.util.Set;

import javax.websocket.CloseReason;
import javax.websocket.Session;

/**
 * Registry and messaging for websocket connections, keyed by a prefix and a sid. Sending comes in
 * three widths: to one sid, to every connection under a prefix, or to every connection under a
 * prefix except the given sids. isPing returns true when the heartbeat was sent, and its message
 * doubles as sync data. pong handles the heartbeat coming back from the front end. close has two
 * forms: one by prefix and sid, and one that also takes the Session.
 */
public interface WebSocketService {
    /**
     * 功能描述:根据sid获取websocket
     *
     * @param prefix
     * @param sid
     * @return com.prinono.updentalpro.pojo.dto.WebSocket
     **/
    WebSocket get(String prefix, String sid);

    /**
     * 功能描述:注册websocket的代码
     *
     * @param webSocket
     * @return void
     **/
    void register(WebSocket webSocket);


    /**
     * 功能描述:关闭某个前缀的websocket的集合的某个连接,剔除注册中心的数据
     *
     * @param prefix
     * @param sid
     * @param closeCode
     * @return void
     **/
    void close(String prefix, String sid, CloseReason closeCode);

    /**
     * 功能描述:关闭sessionId的某个连接
     *
     * @param session
     * @param prefix
     * @param sid
     * @param closeReason
     * @return void
     **/
    void close(Session session, String prefix, String sid, CloseReason closeReason);

    /**
     * 功能描述: 获取当前联机的注册表数据
     *
     * @return java.util.Map<String, WebSocket> 注册表数据
     **/
    Map<String, WebSocket> localWebSocketMap();

    /**
     * 功能描述: 向某个sessionId发送消息
     *
     * @param prefix
     * @param sid     sessionId
     * @param message
     * @return boolean
     **/
    boolean sendMessage(String prefix, String sid, Object message);


    /**
     * 功能描述:向某一类实例发送消息
     *
     * @param prefix
     * @param message
     * @return boolean
     **/
    boolean sendMessage(String prefix, Object message);

    /**
     * 功能描述:向某一类实例发送消息(排除部分连接ID)
     *
     * @param prefix
     * @param sids
     * @param message
     * @return boolean
     **/
    boolean sendMessageExcludeSids(String prefix, Set<String> sids, Object message);

    /**
     * 功能描述: 运行服务内部调用 推送数据到客户端
     *
     * @param prefix
     * @param sid     客户端标识
     * @param message 推送的数据
     * @return void
     **/
    void onMessage(String prefix, String sid, String message);

    /**
     * 功能描述: 发送心跳包
     *
     * @param prefix
     * @param sid     web 中的sid,为 用户cookie中的token的工号
     * @param message 心跳包数据。同时作为同步信息
     * @return boolean true:表示心跳包发送成功
     **/
    boolean isPing(String prefix, String sid, String message);


    /**
     * 功能描述:收到前端的心跳包
     *
     * @param prefix
     * @param sid
     * @param message
     * @return void
     **/
    void pong(String prefix, String sid, String message);

    /**
     * 功能描述:获取websocket的连接信息
     * @param  websocketConnectionReq
     * @return com.prinono.updentalpro.pojo.response.WebsocketConnectionResp
     **/
    WebsocketConnectionResp getWebsocketConnection(WebsocketConnectionReq websocketConnectionReq);

    /**
     * 功能描述:获取websocket的连接信息:用于web主动获取
     * @param  identifier
     * @return com.prinono.updentalpro.pojo.response.WebsocketConnectionResp
     **/
    WebsocketConnectionResp getWebsocketConnectionForWeb(String identifier);

}
