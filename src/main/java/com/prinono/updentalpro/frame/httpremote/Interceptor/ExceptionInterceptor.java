package com.prinono.updentalpro.frame.httpremote.Interceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 远程调用异常处理, 异常类型与 getExceptionType 相同时由它处理并返回结果
 */
public interface ExceptionInterceptor<E extends Exception> {

    List<ExceptionInterceptor<?>> EXCEPTION_INTERCEPTORS = new CopyOnWriteArrayList<>();

    static List<ExceptionInterceptor<?>> getExceptionInterceptors() {
        return EXCEPTION_INTERCEPTORS;
    }

    Class<E> getExceptionType();

    Object handleException(Exception e) throws Exception;
}
