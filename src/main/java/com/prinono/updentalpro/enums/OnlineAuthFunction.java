/*
 * One online-authorized function, SR_AUTO_CAM, whose code "sr.autoCam" is paired with a
 * description.
 */
package com.prinono.updentalpro.enums;

/**
 * 在线授权具体功能项
 */
public enum OnlineAuthFunction {
    SR_AUTO_CAM("sr.autoCam", "SOREAL.自动排版");


    public final String code;
    public final String desc;

    OnlineAuthFunction(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
