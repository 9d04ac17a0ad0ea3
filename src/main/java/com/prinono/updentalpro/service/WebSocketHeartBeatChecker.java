/*
 * Pings every locally registered CNC-equipment websocket with the text "ping", submitting one task
 * per connection to a shared heartbeat thread pool. When a send succeeds, the task stamps that
 * connection's last-heartbeat time.
 */
package com.prinono.updentalpro.service;

import com.prinono.cnc.networkhandler.model.enums.SockPushPrefixTypes;
import com.prinono.updentalpro.pojo.dto.WebSocket;
import com.prinono.updentalpro.util.DateUtil;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class WebSocketHeartBeatChecker {
    private static final Logger log = LoggerFactory.getLogger(WebSocketHeartBeatChecker.class);
    @Autowired
    private WebSocketService webSocketService;

    @Autowired
    @Lazy
    private ThreadPoolExecutor heartbeatThreadPoolExecutor;

    /**
     * 当前不做任何检查
     */
    public void check(long timeSpan, int errorTolerant) {
    }

    public void pingPong() {
        Map<String, WebSocket> socketMap = webSocketService.localWebSocketMap();
        String ping = "ping";
        // Each connection gets its own pool task, so pingPong returns before any ping is sent and
        // one slow send does not hold up the others.
        socketMap.forEach((identifier, webSocket) ->
                heartbeatThreadPoolExecutor.execute(() -> {
                    // Only sockets whose prefix equals the CNC equipment prefix are pinged; any
                    // other prefix is skipped.
                    if (webSocket.getPrefix().equals(SockPushPrefixTypes.CNC_EQUIPMENT.getPrefix())) {
                        log.info("给{}推送信息{}", webSocket.getIdentifier(), ping);
                        boolean pong = webSocketService.isPing(webSocket.getPrefix(), webSocket.getSid(), ping);
                        if (pong) {
                            // A failed send leaves lastHeart untouched, so that connection keeps
                            // its older timestamp.
                            webSocket.setLastHeart(DateUtil.getNowTime());
                        }
                    }
                }));
    }
}
