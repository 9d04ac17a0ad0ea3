// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.utils;

public class DateUtil {

    /**
     * 当前时间戳(秒)
     */
    public static int nowByStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
