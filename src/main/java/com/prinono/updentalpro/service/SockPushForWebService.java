package com.prinono.updentalpro.service;

import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.updentalpro.enums.SockPushPrefixEnum;

import java.util.Set;

/**
 * Moves pushes between the message queue and websocket connections. The pushWeb overloads differ
 * in target: one takes only an identifier, the other a prefix plus a connection sid.
 * webPushWithEquipment likewise comes in an enum-keyed form and a prefix/sid-keyed form.
 */
public interface SockPushForWebService {
    /**
     * 功能描述:接受来自rabbitmq的消息推送到machine
     *
     * @param prefix
     * @param identifier
     * @param message
     * @return java.lang.Boolean
     **/
    Boolean push(SockPushPrefixEnum prefix, String identifier, Object message);

    /**
     * 功能描述:websocket消息推送到客户端
     *
     * @param identifier
     * @param message
     **/
    void pushWeb(String identifier, Object message);

    /**
     * 功能描述:websocket消息推送到设备
     *
     * @param prefix
     * @param sid
     * @param message
     * @return void
     **/
    void pushWeb(String prefix, String sid, Object message);

    /**
     * 功能描述:websocket主动上报推送至前端(排除部分连接id)
     *
     * @param prefix
     * @param sids
     * @param message
     * @return void
     **/
    void pushWebExcludeSids(String prefix, Set<String> sids, Object message);

    /**
     * 功能描述:将websocket的机器消息推送给MQ
     *
     * @param cncPushMsgEnum
     * @param equipmentId
     * @return java.lang.Boolean
     **/
    Boolean webPushWithEquipment(CncMsgPushEnum cncPushMsgEnum, Long equipmentId);

    /**
     * 功能描述: 将websocket的机器消息推送给MQ
     *
     * @param prefix
     * @param sid
     * @param equipmentId
     * @return java.lang.Boolean
     **/
    Boolean webPushWithEquipment(String prefix, String sid, Long equipmentId);
}
