/*
 * Supplies the prefixes used for socket pushes, one for CNC equipment and one for web clients.
 */
package com.prinono.updentalpro.enums;

public enum SockPushPrefixEnum {
    //sock 推送 前缀
    CNC_EQUIPMENT("cnc"),
    WEB("web"),
    ;

    public final String prefix;


    SockPushPrefixEnum(String prefix) {
        this.prefix = prefix;
    }
}
