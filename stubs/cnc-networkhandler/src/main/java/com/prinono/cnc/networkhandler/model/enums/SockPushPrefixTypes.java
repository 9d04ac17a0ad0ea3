// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.enums;

/**
 * websocket 连接前缀
 */
public enum SockPushPrefixTypes {
    CNC_EQUIPMENT("cnc");

    private final String prefix;

    SockPushPrefixTypes(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
