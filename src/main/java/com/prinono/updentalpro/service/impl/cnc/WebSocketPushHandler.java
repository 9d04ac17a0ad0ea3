/*
 * Sends data to a CNC device session by serialising it to JSON with fastjson and passing it to
 * WebSocketService under the CNC equipment prefix, logging any failed send.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.alibaba.fastjson.JSON;
import com.prinono.cnc.networkhandler.handler.PushHandler;
import com.prinono.cnc.networkhandler.model.enums.SockPushPrefixTypes;
import com.prinono.updentalpro.service.WebSocketService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebSocketPushHandler  implements PushHandler {

    private static final Logger log = LoggerFactory.getLogger(WebSocketPushHandler.class);

    @Autowired
    private WebSocketService webSocketService;
    /**
     * 给CNC发送消息
     */
    @Override
    public Boolean push(String sid, Object data) {
        // sid picks the target session, and the boolean from sendMessage is returned unchanged to
        // the caller.
        boolean send = webSocketService.sendMessage(SockPushPrefixTypes.CNC_EQUIPMENT.getPrefix(), sid, JSON.toJSONString(data));
        if (!send) {
            // The log records the original data object, not the JSON string that was sent.
            log.error("向CNC发送消息失败：message：{}", data);
        }
        return send;
    }
}
