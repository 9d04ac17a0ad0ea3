package com.prinono.updentalpro.config;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务异常转换为统一响应体
 */
@RestControllerAdvice
public class BusinessExceptionHandle {

    private static final Logger log = LoggerFactory.getLogger(BusinessExceptionHandle.class);

    @ExceptionHandler(BusinessRuntimeException.class)
    public R<Void> handleBusinessException(BusinessRuntimeException e) {
        log.warn("业务异常, code: {}, msg: {}", e.getCode(), e.getMsg());
        return R.fail(e.getCode(), e.getMsg(), null);
    }
}
