package com.prinono.updentalpro.frame.exception;

import com.prinono.updentalpro.enums.StateCodeEnum;

/**
 * 业务异常, 由全局异常处理转换为 R 返回
 */
public class BusinessRuntimeException extends RuntimeException {

    private final int code;

    private final String msg;

    public BusinessRuntimeException(StateCodeEnum stateCodeEnum) {
        this(stateCodeEnum.getCode(), stateCodeEnum.getMsg());
    }

    public BusinessRuntimeException(StateCodeEnum stateCodeEnum, String msg, Throwable cause) {
        super(msg, cause);
        this.code = stateCodeEnum.getCode();
        this.msg = msg;
    }

    public BusinessRuntimeException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public BusinessRuntimeException(String msg) {
        this(StateCodeEnum.FAIL.getCode(), msg);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
