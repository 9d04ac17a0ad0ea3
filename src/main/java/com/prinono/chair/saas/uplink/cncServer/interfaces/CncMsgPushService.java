package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.cnc.networkhandler.model.request.ProcessingInformationReq;

/**
 * CAD到cnc,从消息下发给前端
 */
public interface CncMsgPushService {
    /**
     * 机床状态从 淘汰机床又开始工作 需要新建 在线列表，加工中
     *
     * @param equipmentId
     */
    void equipment_status_change(Long equipmentId);

    /**
     * 在线列表，加工列表信息变动
     *
     * @param equipmentId
     */
    void online_process_status_change(Long equipmentId);

    /**
     * 故障推送
     */
    void equipment_fault_push(Long equipmentId, Integer faultCode);

    /**
     * 收料列表，刷新数据
     * @param equipmentId
     */
    void wait_reclaim_list_change(Long equipmentId);

    /**
     * 机床列表，的点位置
     */
    void equipment_list_change(Long equipmentId);

    /**
     * By default this only forwards to online_process_status_change. Implementations may override
     * it to push less often.
     */
    default void online_process_status_change_optional(Long equipmentId) {
        online_process_status_change(equipmentId);
    }

    /**
     * cnc 返回的加工相关数据传给manager
     * @param processingInformation
     */
    void process_info_push(Long equipmentId, ProcessingInformationReq processingInformation);

    /**
     * 维护推送
     * @param equipmentId
     */
    void equipment_maintenance_push(Long equipmentId);

    /**
     * The only push here with no equipment id.
     */
    void processing_homepage_data_change();

    /**
     * 刷新 未指定机器 列表数据
     */
    void refresh_the_list_of_unspecified_devices();
}
