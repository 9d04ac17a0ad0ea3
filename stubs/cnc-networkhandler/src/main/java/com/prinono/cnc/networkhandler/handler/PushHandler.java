// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.handler;

/**
 * 向加工机下发指令的通道(由使用方实现)
 */
public interface PushHandler {

    /**
     * @param sid  加工机的 cncMark
     * @param data 指令
     * @return 是否已交给连接
     */
    Boolean push(String sid, Object data);
}
