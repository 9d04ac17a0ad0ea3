/*
 * Identifiers for pushed listener messages. Each constant pairs a string type that receivers can
 * match on with a Chinese description.
 */
package com.prinono.chair.saas.uplink.cncServer.constants;

/**
 * 推送监听数据标识
 */
public enum CncMsgPushEnum {

    EQUIPMENT_STATUS_CHANGE("equipment_status_change", "加工机状态改变"),

    PROCESS_INFO_PUSH("process_info_push", "加工信息推送"),

    ONLINE_PROCESS_STATUS_CHANGE("online_process_status_change", "在线队列 加工状态改变"),

    OFFLINE_PROCESS_STATUS_CHANGE("offline_process_status_change", "离线队列 加工状态改变"),

    EQUIPMENT_FAULT_PUSH("equipment_fault_push", "加工故障信息推送"),

    EQUIPMENT_MAINTENANCE_PUSH("equipment_maintenance_push", "设备维护记录推送"),

    EQUIPMENT_LIST_PUSH("equipment_list_push", "刷新设备列表推送"),

    WAIT_RECLAIM_LIST_CHANGE("wait_reclaim_list_change", "待取料列表改变"),

    PROCESSING_HOMEPAGE_DATA_CHANGE("processing_homepage_data_change", "加工首页数据改变"),
    REFRESH_THE_LIST_OF_UNSPECIFIED_DEVICES("refresh_the_list_of_unspecified_devices", "刷新未指定设备列表"),
    ;
    /**
     * Each type value is the constant's own name in lower case. For example, EQUIPMENT_LIST_PUSH
     * has the type "equipment_list_push". No reverse lookup exists, so receivers compare against
     * getType directly.
     */
    public final String type;

    public final String msg;

    CncMsgPushEnum(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
