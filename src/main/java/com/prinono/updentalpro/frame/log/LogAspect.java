/*
 * Records each call to a @Log-annotated method as an OperLog document. doBefore stores a start
 * time in a thread-local. When the call returns or throws, saveOperLog builds the record from the
 * current HTTP request, the annotation flags and the result or exception, computes the elapsed
 * time and saves the record through OperLogRepository. The before advice must run first, because
 * saveOperLog reads the start time that doBefore stored.
 */
package com.prinono.updentalpro.frame.log;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.util.DateUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.NamedThreadLocal;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;

@Aspect
@Component
public class LogAspect {

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private OperLogRepository operLogRepository;

    /**
     * Holds the start time for each thread: doBefore sets it and saveOperLog reads it. It is
     * removed after every call so a pooled request thread never carries a stale value into its
     * next request.
     */
    private static final ThreadLocal<Long> COST_TIME = new NamedThreadLocal<>("costTime");

    @Before(value = "@annotation(controllerLog)")
    public void doBefore(JoinPoint joinPoint, Log controllerLog) {
        COST_TIME.set(DateUtil.getNowTime());
    }

    @AfterReturning(pointcut = "@annotation(controllerLog)", returning = "jsonResult")
    public void doAfterReturning(JoinPoint joinPoint, Log controllerLog, Object jsonResult) {
        try {
            this.saveOperLog(joinPoint, controllerLog, jsonResult, null);
        } finally {
            // The removal sits in finally so the thread-local is cleared even when building or
            // saving the log throws.
            COST_TIME.remove();
        }
    }

    @AfterThrowing(value = "@annotation(controllerLog)", throwing = "e")
    public void doAfterThrowing(JoinPoint joinPoint, Log controllerLog, Exception e) {
        try {
            this.saveOperLog(joinPoint, controllerLog, null, e);
        } finally {
            COST_TIME.remove();
        }
    }

    private void saveOperLog(JoinPoint joinPoint, Log controllerLog, Object jsonResult, Exception e) {
        // *========数据库日志=========*//
        OperLog operLog = new OperLog();
        operLog.setRequestMethod(this.httpServletRequest.getMethod());
        operLog.setOperUrl(String.valueOf(this.httpServletRequest.getRequestURL()));
        operLog.setCreateTime(DateUtil.getNowTime());
        operLog.setOperParam(
                controllerLog.isSaveRequestData() ? setRequestValue(joinPoint) : null);
        // A thrown call passes a null result, so its log holds only errorMsg and never jsonResult.
        if (Objects.nonNull(jsonResult) && controllerLog.isSaveResponseData()) {
            operLog.setJsonResult(JSONObject.toJSONString(jsonResult));
        }
        if (Objects.nonNull(e)) {
            operLog.setErrorMsg(e.getMessage());
        }
        // The elapsed time is now minus the start from doBefore. For example, a start of 1000 and
        // a now of 1250 gives a cost of 250 in DateUtil's unit.
        operLog.setCostTime(DateUtil.getNowTime() - COST_TIME.get());
        operLogRepository.save(operLog);
    }

    private String setRequestValue(JoinPoint joinPoint) {
        String result = "";
        String method = this.httpServletRequest.getMethod();
        // Only GET and POST produce parameters. Any other HTTP method, such as PUT, stores an
        // empty string.
        if (method.equals("GET")) {
            result = JSONObject.toJSONString(this.httpServletRequest.getParameterMap());
        } else if (method.equals("POST")) {
            result = postOperParam(joinPoint);
        }
        return result;
    }

    private String postOperParam(JoinPoint joinPoint) {
        String postString = "";
        Object[] args = joinPoint.getArgs();
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();

        // Index i pairs each parameter's annotations with args[i]. If several parameters carry
        // @RequestBody, the last one wins. If none does, the result stays empty.
        for (int i = 0; i < method.getParameterAnnotations().length; i++) {
            for (Annotation annotation : method.getParameterAnnotations()[i]) {
                if (annotation.annotationType().equals(RequestBody.class)) {
                    postString = JSONObject.toJSONString(args[i]);
                }
            }
        }
        return postString;
    }

}
