// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.packet.exception;

/**
 * 加工机在超时前没有应答UDP请求
 */
public class NoUDPResponseException extends RuntimeException {

    public NoUDPResponseException(String message) {
        super(message);
    }
}
