/*
 * Spring REST advice that catches any CncServerRuntimeException thrown from a controller. It
 * returns a Result body in its place, holding the exception's code and message.
 */
package com.prinono.chair.saas.uplink.cncServer.config;

import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ExceptionHandle {

    @ExceptionHandler(value = CncServerRuntimeException.class)
    public Result<?> handleCncServerException(CncServerRuntimeException cncServerRuntimeException) {
        // setCode returns the Result, which lets setMsg chain onto the same object.
        return (new Result<>()).setCode(cncServerRuntimeException.getCode()).setMsg(cncServerRuntimeException.getMsg());
    }
}
