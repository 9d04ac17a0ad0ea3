package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.enums.SockPushPrefixEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.enums.WebSocketStatusEnum;
import com.prinono.updentalpro.pojo.dto.Token;
import com.prinono.updentalpro.pojo.dto.WebSocket;
import com.prinono.updentalpro.pojo.entity.ConnectedHotSpot;
import com.prinono.updentalpro.pojo.entity.UpdateMessage;
import com.prinono.updentalpro.pojo.entity.WebsocketDB;
import com.prinono.updentalpro.pojo.request.WebsocketConnectionReq;
import com.prinono.updentalpro.pojo.response.WebsocketConnectionResp;
import com.prinono.updentalpro.repository.ConnectedHotSpotRepository;
import com.prinono.updentalpro.repository.UpdateMessageRepository;
import com.prinono.updentalpro.repository.WebSocketDBRepository;
import com.prinono.updentalpro.service.HotSpotService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.WebSocketService;
import com.prinono.updentalpro.service.mongo.MongoJavaBackupService;
import com.prinono.updentalpro.util.AesUtil;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.IdentifierUtil;
import com.prinono.updentalpro.util.NetUtil;
import com.prinono.updentalpro.util.RandomUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * @Description websocket 服务
 */
@Service
public class WebSocketServiceImpl implements WebSocketService, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(WebSocketServiceImpl.class);

    /**
     * Static, so every instance shares one registry, and concurrent because register, close, sends
     * and heartbeats can run on different socket threads. register keys by
     * webSocket.getIdentifier(), while get, close and setLastHeart rebuild the key with
     * IdentifierUtil.getIdentifier(prefix, sid), so the two must match for a socket to be found.
     */
    private static final ConcurrentHashMap<String, WebSocket> connections = new ConcurrentHashMap<>(128);

    private static final String clientKeys = "connections:";

    private static final String clusterId = "websocket";

    /**
     * Spring injects a proxy that resolves to the request being served, so getLocalAddr in the URL
     * builders returns the address that received the current call.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private WebSocketDBRepository websocketDBRepository;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private ConnectedHotSpotRepository connectedHotSpotRepository;

    @Autowired
    private HotSpotService hotSpotService;

    @Autowired
    private UpdateMessageRepository updateMessageRepository;

    @Resource
    private MongoJavaBackupService mongoJavaBackupService;


    @Override
    public WebSocket get(final String prefix, final String sid) {
        return connections.get(IdentifierUtil.getIdentifier(prefix, sid));
    }

    @Override
    public void register(WebSocket webSocket) {
        // put replaces any earlier socket under the same identifier without closing it; close
        // later checks identity, so a late close of the old socket will not remove this one.
        connections.put(webSocket.getIdentifier(), webSocket);
        // 记录连接数据
        afterRegister(webSocket, WebSocketStatusEnum.SURVIVAL, true);
        log.info("webSocket \u542f\u52a8:{}", webSocket.getSid());
        log.info("webSocket {} \u6ce8\u518c", webSocket.getIdentifier());
        // Only web-prefixed clients trigger a connection-count notice, sent once to each local
        // IPv4 address used as a sid; failures are logged, so registration still completes.
        if (webSocket.getPrefix().equalsIgnoreCase(SockPushPrefixEnum.WEB.prefix)) {
            try {
                for (String address : NetUtil.getLocalIp4Addresses()) {
                    sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.HOT_SPOT_CONNECTED_NUM_CHANGE.type, address, webSocket.getSid() + "connect!");
                }
            } catch (Exception e) {
                log.error("\u7ed9\u672c\u5730\u63a8\u9001\u6d88\u606f\u51fa\u9519", e);
            }
        }
    }

    /**
     * 持久化记录websocket连接信息
     *
     * @param webSocket
     */
    private void afterRegister(WebSocket webSocket, WebSocketStatusEnum webSocketStatusEnum, Boolean isConnect) {
        // The status is written before the update-message check, and the socket is already in the
        // map, so the push inside checkUpdMessage can find it.
        recordDb(webSocket, webSocketStatusEnum, isConnect);
        checkUpdMessage(webSocket);
    }

    /**
     * 入库
     *
     * @param webSocket
     */
    private void recordDb(WebSocket webSocket, WebSocketStatusEnum webSocketStatusEnum, Boolean isConnect) {
        // Upsert: a stored record for this identifier is reused so its row is updated, then fields
        // copied from the socket and the alive status overwrite it.
        WebsocketDB connectRecord = websocketDBRepository.getSingleByIdentify(webSocket.getIdentifier());
        connectRecord = null == connectRecord ? new WebsocketDB() : connectRecord;
        BeanCopierUtil.copy(webSocket, connectRecord);
        connectRecord.setIdentifier(webSocket.getIdentifier());
        connectRecord.setIsAlive(webSocketStatusEnum.status);
        websocketDBRepository.saveOrUpdate(connectRecord);
        // Hot-spot rows are kept only for web connections whose sid is not a local address, with
        // the sid used as the client IP; isConnect is true on register and false on close.
        if (!hotSpotService.checkClientIpIsLocal(webSocket.getSid()) && webSocket.getPrefix().equalsIgnoreCase(SockPushPrefixEnum.WEB.prefix)) {
            // 记录客户端的连入
            ConnectedHotSpot connectHotSpot;
            // The lookup by client IP happens inside the condition, and an empty result falls back
            // to a new entity, so a client that reconnects updates its existing row.
            connectHotSpot = ObjectUtils.isEmpty(connectHotSpot = connectedHotSpotRepository.getOneByClientIp(webSocket.getSid())) ? new ConnectedHotSpot() : connectHotSpot;
            connectHotSpot.setClientIp(webSocket.getSid());
            connectHotSpot.setIsConnect(isConnect);
            connectedHotSpotRepository.saveOrUpdate(connectHotSpot);
        }
    }

    /**
     * 检查是否有系统消息，有则推送
     */
    private void checkUpdMessage(WebSocket webSocket) {
        // Only sids containing the loopback address are checked, so remote web clients never
        // receive the update-message prompt.
        if (webSocket.getSid().contains("127.0.0.1")) {
            // 查询未读消息
            UpdateMessage updateMessage = updateMessageRepository.queryByKey("202607162043");
            if (updateMessage != null && !updateMessage.getHasRead()) {
                // 推送消息
                pushWeb(WebSocketForWebTypeEnum.UPDATE_MESSAGE.type, webSocket.getSid(), WebSocketForWebTypeEnum.UPDATE_MESSAGE.type);
            } else {
                log.info("\u6d88\u606f\u5df2\u88ab\u8bfb\u53d6\u6216\u6d88\u606f\u4e3a\u7a7a{}", updateMessage);
            }
        }
    }


    @Override
    public void close(Session session, String prefix, String sid, CloseReason closeReason) {
        String identifier = IdentifierUtil.getIdentifier(prefix, sid);
        log.info("\u5173\u95edwebsocket\u8fde\u63a5\uff0cprefix:{},sid:{}", prefix, sid);
        WebSocket removedWebSocket = connections.get(identifier);
        // When a session is given, it must be the stored one, and remove(identifier, value) must
        // succeed. A close aimed at an older socket, one already removed, or the loser of two
        // racing closes therefore does nothing.
        if (removedWebSocket != null && ((session != null && removedWebSocket.getSession() != session)
                || !connections.remove(identifier, removedWebSocket))) {
            removedWebSocket = null;
        }
        // Nothing was removed, so no database update, notice, backup or release happens.
        if (removedWebSocket == null) {
            return;
        }
        // The finally block runs releaseWebSocket even if the status write or the backup throws,
        // and only for the socket this call actually removed.
        try {
            try {
                Session removedSession = removedWebSocket.getSession();
                // Only an open session is closed; an IOException is logged, and the teardown
                // continues with the DEATH status write below.
                if (removedSession != null && removedSession.isOpen()) {
                    removedSession.close(closeReason);
                }
            } catch (IOException e) {
                log.error("websocket close failed !!!, exception:{}, prefix:{}, sid:{}", e.getMessage(), prefix, sid);
            }
            // 更新连接数据
            recordDb(removedWebSocket, WebSocketStatusEnum.DEATH, false);

            log.info("socket client down:{}", identifier);
            log.info("webSocket {} close", identifier);

            //推送
            try {
                // The notice goes out only for web clients closed through the session-aware
                // overload; close(prefix, sid, reason) passes a null session and so skips it.
                if (SockPushPrefixEnum.WEB.prefix.equalsIgnoreCase(prefix) && null != session) {
                    for (String address : NetUtil.getLocalIp4Addresses()) {
                        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.HOT_SPOT_CONNECTED_NUM_CHANGE.type, address, sid + "disconnect!");
                    }
                }
            } catch (Exception e) {
                log.error("\u5173\u95edwebsocket\u7ed9\u672c\u5730\u53d1\u9001\u6d88\u606f\u5931\u8d25\uff1a", e);
            }
            //本地mongo备份

            mongoJavaBackupService.backupDefaultDatabase();
        } finally {
            releaseWebSocket(removedWebSocket, identifier);
        }
    }

    /**
     * Clears the session's user properties, then calls release on the socket. Each failure is
     * logged rather than thrown, so close's finally block cannot throw from here.
     */
    private void releaseWebSocket(WebSocket webSocket, String identifier) {
        if (webSocket == null) {
            return;
        }
        try {
            Session session = webSocket.getSession();
            if (session != null) {
                try {
                    session.getUserProperties().clear();
                } catch (Exception e) {
                    log.warn("clear websocket userProperties failed, identifier:{}", identifier, e);
                }
            }
            webSocket.release();
            log.info("websocket\u8d44\u6e90\u91ca\u653e\u5b8c\u6210\uff0cidentifier:{}", identifier);
        } catch (Exception e) {
            log.error("websocket\u8d44\u6e90\u91ca\u653e\u5931\u8d25\uff0cidentifier:{}", identifier, e);
        }
    }

    @Override
    public void close(String prefix, String sid, CloseReason closeReason) {
        // A null session skips the check against the stored session and skips the web notice.
        close(null, prefix, sid, closeReason);
    }

    @Override
    public Map<String, WebSocket> localWebSocketMap() {
        // Returns the live registry itself rather than a snapshot, so callers see later changes
        // and can alter it.
        return connections;
    }

    @Override
    public boolean sendMessage(String prefix, String sid, Object message) {

        // 校验是否无效
        WebSocket webSocket = get(prefix, sid);
        String identifier = IdentifierUtil.getIdentifier(prefix, sid);

        // Returns false only for an unknown connection or an I/O failure; a closed session or a
        // dead socket still returns true.
        if (null == webSocket) {
            log.info("socket client non-existent {}", identifier);
            return false;
        }
        try {
            if (webSocket.getSession().isOpen()) {
                // A socket that reports it is not alive is closed with TRY_AGAIN_LATER through the
                // session-less overload, and the message is dropped.
                if (webSocket.isAlive()) {
                    // The ping string, and any payload on the cnc prefix, is sent as raw text.
                    // Everything else goes through fastjson, so a String on another prefix arrives
                    // as a quoted JSON string.
                    if (message.equals("ping")) {
                        webSocket.getSession().getBasicRemote().sendText(message.toString());
                    } else if (prefix.equals("cnc")) {
                        webSocket.getSession().getBasicRemote().sendText(message.toString());
                    } else {
                        String jsonString = JSON.toJSONString(message);
                        webSocket.getSession().getBasicRemote().sendText(jsonString);
                    }
                    log.info("webSocket {} sendMessage {} ", identifier, message);
                } else {
                    close(webSocket.getPrefix(), webSocket.getSid(), new CloseReason(CloseReason.CloseCodes.TRY_AGAIN_LATER, "unknownReason"));
                    log.info("websocket is not alived\uff0cshutDown");
                }
            } else {
                log.warn("webSocket {} not sendMessage {}  reason session not open ", identifier, message);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean sendMessage(String prefix, Object msg) {
        try {
            // Broadcasts to each socket whose prefix matches. Each send handles its own I/O
            // failure and its result is ignored, so true means only that the loop finished.
            connections.keySet().forEach(e -> {
                WebSocket webSocket = connections.get(e);
                if (webSocket.getPrefix().equals(prefix)) {
                    sendMessage(webSocket.getPrefix(), webSocket.getSid(), msg);
                }
            });
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean sendMessageExcludeSids(String prefix, Set<String> excludeSids, Object message) {
        try {
            connections.keySet().forEach(e -> {
                WebSocket webSocket = connections.get(e);
                // Same broadcast as above, but sockets whose sid is in excludeSids are skipped.
                if (webSocket.getPrefix().equals(prefix) && !excludeSids.contains(webSocket.getSid())) {
                    sendMessage(webSocket.getPrefix(), webSocket.getSid(), message);
                }
            });
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void onMessage(String prefix, String sid, String message) {
        IdentifierUtil.getIdentifier(prefix, sid);
        // A pong refreshes the heartbeat. A ping, or any message at all on the web prefix, also
        // refreshes it, so web clients stay alive through ordinary traffic; other messages are
        // ignored.
        if ("pong".equals(message)) {
            pong(prefix, sid, "pong");
            return;
        }
        if ("ping".equals(message) || prefix.equals("web")) {
            setLastHeart(prefix, sid);
        }
    }

    /**
     * 监听到客户端发送来的ping，服务端应该进行回应
     *
     * @param prefix
     * @param sid
     * @return
     */
    @Override
    public boolean isPing(String prefix, String sid, String message) {
        // Replies by sending the received message straight back through the normal send path.
        return sendMessage(prefix, sid, message);
    }

    @Override
    public void pong(String prefix, String sid, String message) {
        setLastHeart(prefix, sid);
    }

    /**
     * Stamps the current time as the last heartbeat on the stored socket; it needs a socket
     * registered under this prefix and sid.
     */
    private static void setLastHeart(String prefix, String sid) {
        WebSocket webSocket = connections.get(IdentifierUtil.getIdentifier(prefix, sid));
        webSocket.setLastHeart(DateUtil.getNowTime());
    }

    @Override
    public WebsocketConnectionResp getWebsocketConnection(WebsocketConnectionReq websocketConnectionReq) {
        //根据时间
        Token t = new Token();
        //30天
        t.setET((int) (System.currentTimeMillis() / 1000) + 60 * 60 * 24 * 30);
        // The token expiry ET is epoch seconds now plus 2,592,000 (30 × 86,400). It is serialized
        // to JSON, AES-encrypted and then Base64-encoded for the query string.
        String jsonStr = JSON.toJSONString(t);
        String encrypt = AesUtil.encrypt(jsonStr);
        Base64.Encoder encoder = Base64.getEncoder();
        String encodeEncrypt = new String(encoder.encode(encrypt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        String ip = httpServletRequest.getLocalAddr();
        String port = "10300";
        // The path ends with the request's cncMark. The host is the local address that received
        // this request and the port is fixed at 10300, also used for the cloudServer address.
        String url = "ws://" + ip + ":" + port + "/websocket/ws/equipment/" + websocketConnectionReq.getCncMark() + "?token=" + encodeEncrypt;
        String serverAddress = "http://" + ip + ":" + port + "/cloudServer";
        WebsocketConnectionResp websocketConnectionResp = new WebsocketConnectionResp();
        websocketConnectionResp.setWebsocketUrl(url);
        websocketConnectionResp.setServerAddress(serverAddress);
        return websocketConnectionResp;
    }

    @Override
    public WebsocketConnectionResp getWebsocketConnectionForWeb(String sid) {
        Token t = new Token();
        //30天
        t.setET((int) (System.currentTimeMillis() / 1000) + 60 * 60 * 24 * 30);
        String jsonStr = JSON.toJSONString(t);
        String encrypt = AesUtil.encrypt(jsonStr);
        Base64.Encoder encoder = Base64.getEncoder();
        String encodeEncrypt = new String(encoder.encode(encrypt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        String ip = httpServletRequest.getLocalAddr().equals("0:0:0:0:0:0:0:1") ? "127.0.0.1" : httpServletRequest.getLocalAddr();
        String port = "10300";
        String url = "ws://" + ip + ":" + port + "/websocket/ws/web/" + sid + "?token=" + encodeEncrypt;
        WebsocketConnectionResp websocketConnectionResp = new WebsocketConnectionResp();
        websocketConnectionResp.setWebsocketUrl(url);
        return websocketConnectionResp;
    }

    @Override
    public void destroy() {
        // Closes every registered session on shutdown without removing entries or updating
        // records; an IOException on one socket is logged and the loop continues.
        for (WebSocket value : connections.values()) {
            try {
                value.getSession().close();
            } catch (IOException e) {
                log.error("close websocket session failed!!!, websocket:{}, exception:{}", JSON.toJSONString(value), e.getMessage());
            }
        }
    }

    /**
     * Wraps msg in a map with type, msg and a random value, then sends it through sendMessage,
     * which serializes it as JSON to the web-prefixed connection for sid.
     */
    public void pushWeb(String type, String sid, Object msg) {
        Map<String, Object> comm = new HashMap<String, Object>();
        comm.put("type", type);
        comm.put("msg", msg);
        comm.put("random", RandomUtil.getRandomFour());
        sendMessage(SockPushPrefixEnum.WEB.prefix, sid, comm);
    }

    /**
     * Builds keys of the form connections:<prefix>:<clusterId>; for example, prefix web and
     * clusterId websocket give connections:web:websocket.
     */
    private String getEquipmentRegisterKey(String prefix, String clusterId) {
        return clientKeys +
                prefix +
                ":" +
                clusterId;
    }


}
