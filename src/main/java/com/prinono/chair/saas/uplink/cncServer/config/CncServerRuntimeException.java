/*
 * Unchecked exception that carries an integer code and a message. ExceptionHandle turns it into a
 * Result response body.
 */
package com.prinono.chair.saas.uplink.cncServer.config;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ExceptionCodeDto;

public class CncServerRuntimeException extends RuntimeException {

    private final String msg;

    private final int code;

    public CncServerRuntimeException(int code, String msg) {
        super(msg);
        this.msg = msg;
        this.code = code;
    }

    /**
     * With no code given, the code defaults to 500.
     */
    public CncServerRuntimeException(String msg) {
        super(msg);
        this.code = 500;
        this.msg = msg;
    }

    /**
     * Reads code and message from the DTO through its getMessge and getCode methods as named. A
     * null DTO throws NullPointerException before any field is set.
     */
    public CncServerRuntimeException(ExceptionCodeDto exceptionCodeDto) {
        super(exceptionCodeDto.getMessge());
        this.code = exceptionCodeDto.getCode();
        this.msg = exceptionCodeDto.getMessge();
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
