/*
 * Enumerates CAM queue item states with integer codes 0 to 3 and Chinese descriptions.
 */
package com.prinono.updentalpro.enums;

public enum CamQueueStatusEnum {

    PROCESSING(0,"加工中"),LOADED(1,"已装料"),UNFILLED(2,"未装料"),COMPLETED(3,"已完成");

    public final int code;

    public final String desc;

    CamQueueStatusEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
