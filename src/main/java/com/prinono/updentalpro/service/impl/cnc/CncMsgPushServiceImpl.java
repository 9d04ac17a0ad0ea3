/*
 * Relays CNC events to web clients over the socket layer. Most methods hand an event enum and an
 * equipment id to webPushWithEquipment. The fault and processing-info pushes instead build their
 * own payload map and send it with the WEB prefix through the WebSocket service. The two
 * page-refresh events carry no equipment and pass null as the id.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.cnc.networkhandler.model.request.ProcessingInformationReq;
import com.prinono.updentalpro.enums.SockPushPrefixEnum;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.WebSocketService;
import com.prinono.updentalpro.util.RandomUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CncMsgPushServiceImpl implements CncMsgPushService {

    @Autowired
    private WebSocketService webSocketService;

    /**
     * Handles the enum-plus-equipment pushes, while webSocketService sends the hand-built maps.
     */
    @Autowired
    private SockPushForWebService sockPushForWebService;

    /**
     * 推送到web：设备状态变更
     *
     * @param equipmentId 设备id
     */
    @Override
    public void equipment_status_change(Long equipmentId) {
        // Delegates to the shared equipment push with the EQUIPMENT_STATUS_CHANGE type.
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.EQUIPMENT_STATUS_CHANGE, equipmentId);
    }

    /**
     * 推送到web：在线加工的状态变化
     *
     * @param equipmentId 设备id
     */
    @Override
    public void online_process_status_change(Long equipmentId) {
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE, equipmentId);
    }

    /**
     * 推送到web：设备异常
     *
     * @param equipmentId 设备id
     * @param errCode     异常码
     */
    @Override
    public void equipment_fault_push(Long equipmentId, Integer errCode) {
        // Payload keys are equipmentId, type (taken from the enum) and msg, which holds the
        // numeric error code rather than text.
        Map<String, Object> comm = new HashMap<>();
        comm.put("equipmentId", equipmentId);
        comm.put("type", CncMsgPushEnum.EQUIPMENT_FAULT_PUSH.type);
        comm.put("msg", errCode);
        // The map itself is sent under the WEB prefix.
        webSocketService.sendMessage(SockPushPrefixEnum.WEB.prefix, comm);
    }

    /**
     * 推送到web：待回收列表变更
     *
     * @param equipmentId 设备id
     */
    @Override
    public void wait_reclaim_list_change(Long equipmentId) {
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.WAIT_RECLAIM_LIST_CHANGE, equipmentId);
    }

    /**
     * 设备列表变更 推送到web
     *
     * @param equipmentId 设备id
     */
    @Override
    public void equipment_list_change(Long equipmentId) {
        // The enum used here is EQUIPMENT_LIST_PUSH.
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.EQUIPMENT_LIST_PUSH, equipmentId);
    }

    /**
     * 推送到web：加工信息
     *
     * @param equipmentId 设备id
     * @param req         加工信息
     */
    @Override
    public void process_info_push(Long equipmentId, ProcessingInformationReq req) {
        Map<String, Object> comm = new HashMap<>();
        comm.put("equipmentId", equipmentId);
        comm.put("type", CncMsgPushEnum.PROCESS_INFO_PUSH.type);
        // random carries a value from RandomUtil.getRandomFour, and the request object goes
        // alongside it under processInfo.
        comm.put("random", RandomUtil.getRandomFour());
        comm.put("processInfo", req);
        webSocketService.sendMessage(SockPushPrefixEnum.WEB.prefix, comm);
    }

    /**
     * 推送到web：设备维护
     *
     * @param equipmentId 设备id
     */
    @Override
    public void equipment_maintenance_push(Long equipmentId) {
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.EQUIPMENT_MAINTENANCE_PUSH, equipmentId);
    }

    /**
     * 推送到web - 加工首页面数据变更提醒
     */
    @Override
    public void processing_homepage_data_change() {
        // No equipment is tied to this event, so null is passed as the equipment id.
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.PROCESSING_HOMEPAGE_DATA_CHANGE, null);
    }

    /**
     * 推送到web - 刷新未指定设备设备列表
     */
    @Override
    public void refresh_the_list_of_unspecified_devices() {
        // Like the homepage change, this is sent with a null equipment id.
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.REFRESH_THE_LIST_OF_UNSPECIFIED_DEVICES, null);
    }
}
