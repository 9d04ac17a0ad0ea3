/*
 * Message kinds for the web websocket, each pairing a lower-case snake_case type string with a
 * Chinese description; constant names mix upper and lower case, but every type string is lower
 * case.
 */
package com.prinono.updentalpro.enums;

public enum WebSocketForWebTypeEnum {
    /**
     * 用户登录
     */
    USER_LOGIN_FOR_TOKEN("user_login_for_token", "用户登录"),
    /** 订单加工机数量改变*/
    changes_in_the_number_of_processing_machines("changes_in_the_number_of_processing_machines", "加工机数量改变"),
    /**
     * 公司信息更新
     */
    company_update("company_update", "公司信息更新"),
    /**
     * 用户退出登录
     */
    USER_LOGIN_OUT("user_login_out", "用户退出登录"),
    /**
     * 用户重新登录
     */
    USER_LOGIN_AGAIN("user_login_again", "用户重新登录"),

    display_processing_page("display_processing_page", "展示加工页面"),

    AUTO_CAM_NC_PROGRESS("auto_cam_nc_progress", "自动排版生成NC进度"),

    /**
     * 自动排版批次进度
     */
    AUTO_CAM_PROGRESS("auto_cam_progress", "自动排版进度"),

    /** 自动排版-批次需要料盘数*/
    AUTO_CAM_BATCH_COUNT("auto_cam_batch_count", "自动排版批次需要料盘数与已找到的料盘数"),

    /** 自动排版-牙位排版完成*/
    AUTO_CAM_TOOTH_FINISH("auto_cam_tooth_finish", "自动排版牙位排版完成"),
    /** 自动排版-批次生成NC完成*/
    AUTO_CAM_BATCH_FINISH("auto_cam_batch_finish", "自动排版批次生成NC完成"),

    AI_CROWN_PROGRESS("ai_crown_progress", "AI冠进度"),

    AI_CROWN_ERROR("ai_crown_error", "AI冠错误信息"),

    HOT_SPOT_DISCONNECTED("hot_spot_disconnected", "热点断开"),

    HOT_SPOT_CONNECTED_NUM_CHANGE("hot_spot_connected_num_change", "连接热点数量发送变化"),

    NEW_ORDER("new_order", "新订单"),

    /** 开始上传*/
    QUEUE_UPLOAD_START("queue_upload_start", "队列开始上传"),

    QUEUE_UPLOAD_COMPLETE("queue_upload_complete", "队列上传完成"),

    QUEUE_UPLOAD_FAIL("queue_upload_fail", "队列上传失败"),

    QUEUE_UPLOAD_CANCEL("queue_upload_cancel", "队列上传取消"),

    /**
     * Its type string is "ai_crown_uploads_file", singular, unlike the constant name, so lookups
     * by type must use that exact text.
     */
    AI_CROWN_UPLOADS_FILES("ai_crown_uploads_file", "AI冠上传文件"),

    UPDATE_MESSAGE("update_message", "需要展示更新文案");
    /**
     * Both fields are final and set once by the constructor; type is the key text and msg the
     * readable label.
     */
    public final String type;
    public final String msg;

    WebSocketForWebTypeEnum(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
