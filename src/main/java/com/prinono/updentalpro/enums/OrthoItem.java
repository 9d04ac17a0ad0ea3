/*
 * Ortho jaw items: upper jaw 1, lower jaw 2 and opposing jaw 3, each with a Chinese message.
 */
package com.prinono.updentalpro.enums;

public enum OrthoItem {
    UP_JAW(1, "上颌"),
    LOWER_JAW(2, "下颌"),
    COUNTER_JAW(3, "对颌");


    public Integer code;
    public String msg;

    OrthoItem(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
