/*
 * Marks which workflow an item is used in, with codes 0 to 3 matching ordinals and 0 meaning none.
 */
package com.prinono.updentalpro.enums;

public enum ProcessEnum {

    no(0, "不用于流程"),
    for_design(1, "用于设计流程"),
    for_cam(2,"用于排版流程"),
    for_milling(3,"用于加工");

    public Integer code;
    public String msg;

    ProcessEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

}
