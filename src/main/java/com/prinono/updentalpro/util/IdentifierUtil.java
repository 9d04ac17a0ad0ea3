package com.prinono.updentalpro.util;

/**
 * websocket 连接标识
 */
public class IdentifierUtil {

    public static String getIdentifier(String prefix, String sid) {
        return prefix + ":" + sid;
    }
}
