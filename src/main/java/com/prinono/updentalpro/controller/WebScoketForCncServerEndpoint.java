/*
 * Accepts equipment-side WebSocket connections at /websocket/ws/equipment/{sid}, where sid is the
 * cnc mark whose machines the connection represents. Opening a connection checks the token and
 * registers the session with WebSocketService under the "cnc" prefix, and incoming text is
 * forwarded with the same prefix and sid. On close or error, every machine stored under that cnc
 * mark is set OFFLINE and a status-change message is pushed under the web prefix. The services
 * live in static fields filled by Spring setters, because the WebSocket container creates endpoint
 * instances itself rather than through Spring injection.
 */
package com.prinono.updentalpro.controller;

import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.chair.saas.uplink.cncServer.constants.EquipmentStatusEnum;
import com.prinono.updentalpro.enums.SockPushPrefixEnum;
import com.prinono.updentalpro.pojo.dto.WebSocket;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.service.WebSocketService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.RandomUtil;
import com.prinono.updentalpro.util.WsControllerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ServerEndpoint("/websocket/ws/equipment/{sid}")
@Component
public class WebScoketForCncServerEndpoint {

    private final static Logger log = LoggerFactory.getLogger(WebScoketForCncServerEndpoint.class);
    /**
     * Passed on every register, message and close call made from this endpoint. Pushes to web
     * clients use SockPushPrefixEnum.WEB.prefix instead.
     */
    private static final String prefix = "cnc";
    private static WebSocketService webSocketService;

    private static MillEquipmentRepository millEquipmentRepository;

    @Autowired
    public void setWebSocketService(WebSocketService webSocketService) {
        WebScoketForCncServerEndpoint.webSocketService = webSocketService;
    }

    @Autowired
    private void setEquipmentService(MillEquipmentRepository equipmentService) {
        millEquipmentRepository = equipmentService;
    }

    /**
     * 连接建立成功调用的方法
     **/
    @OnOpen
    public void onOpen(Session session, @PathParam(value = "sid") String sid) {
        log.info("开启一个websocket连接, sid:{}", sid);
        WsControllerHelper.closeIfTokenException(session);  // 检查token是否失效
        // Registers with the same "cnc" prefix and sid that onMessage and onClose pass later,
        // together with the time of connection.
        webSocketService.register(new WebSocket(session, prefix, sid, DateUtil.getNowTime()));
    }

    /**
     * 连接关闭调用的方法
     */
    @OnClose
    public void onClose(Session session, @PathParam(value = "sid") String sid) {
        log.info("关闭一个websocket连接, sid:{}", sid);
        // Machines are marked offline and web clients notified before the session is closed, so
        // the notification does not depend on close succeeding.
        this.equipmentOfflineAndSendMessage(sid);
        webSocketService.close(session, prefix, sid, new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, "clone"));
    }


    /**
     * 收到客户端消息后调用的方法
     **/
    @OnMessage
    public void onMessage(String message, @PathParam(value = "sid") String sid) {
        log.info("接受来自sid:{}的消息：{}", sid, message);
        webSocketService.onMessage(prefix, sid, message);
    }

    /**
     * 出现错误
     */
    @OnError
    public void onError(Session session, Throwable throwable, @PathParam(value = "sid") String sid) {
        log.error("sid:{}发生错误:", sid, throwable);
        throwable.printStackTrace();
        // An error gets the same offline marking and notification as a normal close.
        this.equipmentOfflineAndSendMessage(sid);
    }


    /**
     * 将该cnc字符串下的加工机都置为离线，并通知web前端
     */
    private void equipmentOfflineAndSendMessage(String sid){
        log.info("cncWebsocket连接关闭，将加工机置为离线");
        // The sid is looked up as a cnc mark. An empty result means nothing is updated and no
        // message is pushed.
        List<MillEquipment> equipmentList = millEquipmentRepository.listByCncMark(sid);

        for (MillEquipment equipment : equipmentList) {
            log.info("将加工机:{}置为离线", equipment.getHardwareCode());
            // Each machine is updated by id, one at a time, and then gets its own push message.
            millEquipmentRepository.updateEquipmentStatus(equipment.getId(), EquipmentStatusEnum.OFFLINE.code);
            //将需要推送的信息放入其中
            Map<String, Object> comm = new HashMap<>();
            comm.put("equipmentId", equipment.getId());
            comm.put("type", CncMsgPushEnum.EQUIPMENT_STATUS_CHANGE.type);
            comm.put("msg", CncMsgPushEnum.EQUIPMENT_STATUS_CHANGE.msg);
            // A fresh value from RandomUtil.getRandomFour makes consecutive pushes for the same
            // machine differ.
            comm.put("random", RandomUtil.getRandomFour());
            //推送给前端
            webSocketService.sendMessage(SockPushPrefixEnum.WEB.prefix, comm);
        }

    }
}
