/*
 * Pairs each AI message kind with an integer message type and a Chinese description. The type
 * numbers do not follow declaration order, so identify constants by msgType and never by ordinal.
 */
package com.prinono.updentalpro.enums;

public enum AIMsgEnum {
    SCREENSHOT(1, "截图"),
    IDENTIFY_MARGIN(2, "颌面识别颈缘线"),
    /**
     * Declared third but carries type 5, because the codes are explicit values.
     */
    MODIFY_MARGIN(5, "微调颈缘线"),
    AI_CROWN(3, "Ai冠"),
    DOWNLOAD_SCAN_FILES(4, "下载扫描文件"),
    CREATE_COLLISION_TOOL(6, "生成色谱图"),
    DESTROY_MARGIN_TOOL(7, "windows电脑销毁色谱图的指针内存持有"),
    DELETE_MARGIN_SINGLE_TOOTH(8, "删除颈缘线单个牙齿"),
    TRACKING_MARGINLINE(9, "多点识别"),
    DELETE_MARGIN_TEMP(10, "删除颈缘线缓存文件");

    private final Integer msgType;
    private final String msg;

    private AIMsgEnum(Integer msgType, String msg) {
        this.msgType = msgType;
        this.msg = msg;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }
}
