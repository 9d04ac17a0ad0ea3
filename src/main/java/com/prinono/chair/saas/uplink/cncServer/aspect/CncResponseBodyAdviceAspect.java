/*
 * Wraps the bodies returned by controllers under the cncServer package in a Result envelope before
 * Spring serializes them. Spring asks supports first for each response and calls beforeBodyWrite
 * only when it returns true. The success code and message placed in the envelope come from the
 * injected ExceptionCode.
 */
package com.prinono.chair.saas.uplink.cncServer.aspect;

import com.prinono.chair.saas.uplink.cncServer.interfaces.ExceptionCode;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.Result;
import com.prinono.chair.saas.uplink.cncServer.utils.RegexUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 将本包控制器的返回值统一包装为 Result
 **/
@RestControllerAdvice
public class CncResponseBodyAdviceAspect implements ResponseBodyAdvice<Object> {

    @Autowired
    private ExceptionCode exceptionCode;


    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // The match is made on the package of the class that declares the handler method, not on
        // the type of the returned value.
        return RegexUtil.compile("(com.prinono.chair.saas.uplink.cncServer.).*", returnType.getDeclaringClass().getPackage().getName());

    }

    @Override
    public Object beforeBodyWrite(Object result, MethodParameter returnType, MediaType selectedContentType, Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        // A controller that builds its own Result, for example with an error code, keeps it as is
        // and does not get a second envelope around it.
        if (result instanceof Result) {
            return result;
        }
        Result<Object> objectResult = new Result<>();
        objectResult.setData(result);
        objectResult.setCode(exceptionCode.SUCCESS().getCode());
        objectResult.setMsg(exceptionCode.SUCCESS().getMessge());
        // Only List bodies get a total: a list of 3 items gives 3 and an empty list gives 0, while
        // other bodies leave total unset.
        if (result instanceof List) {
            List<?> resultList = (List) result;
            objectResult.setTotal(CollectionUtils.isEmpty(resultList) ? 0L : (long) ((List) result).size());
        }
        return objectResult;

    }
}
