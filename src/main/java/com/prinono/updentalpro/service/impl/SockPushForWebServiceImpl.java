/*
 * Wraps outgoing messages in small maps and hands them to the WebSocket service, either to every
 * session under a prefix or to one session id. push wraps the payload as "data" with an
 * epoch-second "t" and sends it as a JSON string. Each web variant sends a map of "type", "msg"
 * and a four-digit "random" value under the WEB prefix, broadcast, to one session, or to all
 * sessions except a given set. The Boolean methods always return true.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.updentalpro.enums.SockPushPrefixEnum;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.WebSocketService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.RandomUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SockPushForWebServiceImpl implements SockPushForWebService {

    @Autowired
    private WebSocketService webSocketService;



    @Override
    public Boolean push(SockPushPrefixEnum prefix, String sid, Object msg) {
        Map<String, Object> message = new HashMap();
        message.put("data", msg);
        message.put("t", DateUtil.getEpochSecond());

        if(sid == null){
            webSocketService.sendMessage(prefix.prefix, JSON.toJSONString(message));
        }else{
            webSocketService.sendMessage(prefix.prefix, sid,  JSON.toJSONString(message));
        }
        return true;
    }

    @Override
    public void pushWeb(String type, Object msg) {
        Map<String, Object> comm = new HashMap();
        comm.put("type", type);
        comm.put("msg", msg);
        comm.put("random", RandomUtil.getRandomFour());
        webSocketService.sendMessage(SockPushPrefixEnum.WEB.prefix,  comm);
    }

    @Override
    public void pushWeb(String type, String sid,Object msg) {
        Map<String, Object> comm = new HashMap();
        comm.put("type", type);
        comm.put("msg", msg);
        comm.put("random", RandomUtil.getRandomFour());
        webSocketService.sendMessage(SockPushPrefixEnum.WEB.prefix, sid, comm);
    }

    @Override
    public void pushWebExcludeSids(String type, Set<String> excludeSids, Object msg) {
        Map<String, Object> comm = new HashMap();
        comm.put("type", type);
        comm.put("msg", msg);
        comm.put("random", RandomUtil.getRandomFour());
        webSocketService.sendMessageExcludeSids(SockPushPrefixEnum.WEB.prefix,excludeSids, comm);
    }

    @Override
    public Boolean webPushWithEquipment(CncMsgPushEnum cncMsgPushEnum, Long equipmentId) {
        return webPushWithEquipment(cncMsgPushEnum.type,cncMsgPushEnum.msg,equipmentId);
    }

    @Override
    public Boolean webPushWithEquipment(String type, String msg, Long equipmentId) {
        Map<String, Object> comm = new HashMap();
        if(null != equipmentId) {
            comm.put("equipmentId", equipmentId);
        }
        comm.put("type", type);
        comm.put("msg", msg);
        comm.put("random", RandomUtil.getRandomFour());
        webSocketService.sendMessage(SockPushPrefixEnum.WEB.prefix,comm);
        return true;
    }


}
