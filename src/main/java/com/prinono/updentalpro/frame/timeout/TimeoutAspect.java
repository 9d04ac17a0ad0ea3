/*
 * Runs each method annotated with Timeout on a shared thread pool and waits at most the
 * annotation's value, in milliseconds, for its result. The caller's servlet request attributes are
 * passed to the worker thread so that request-scoped lookups work there. If the wait runs out, the
 * task is cancelled and a BusinessRuntimeException is thrown. If the method fails, its exception
 * is unwrapped and rethrown to the caller.
 */
package com.prinono.updentalpro.frame.timeout;

import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.timeout.annotation.Timeout;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class TimeoutAspect {

    private static final Logger log= LoggerFactory.getLogger(TimeoutAspect.class);

    @Autowired
    private ThreadPoolExecutor threadPoolExecutor;

    @Around("@annotation(timeoutAnnotation)")
    public Object around(ProceedingJoinPoint joinPoint, Timeout timeoutAnnotation) throws Throwable {
// 请求属性设为可继承，再在线程池中异步执行目标方法
                    ServletRequestAttributes servletRequestAttributes = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes());
        // Inheritable values are only copied when a thread is created, and pool threads may
        // already exist, so the worker below also binds the captured attributes itself.
        RequestContextHolder.setRequestAttributes(servletRequestAttributes, true);
        Future<Object> future = threadPoolExecutor.submit(() -> {
            RequestContextHolder.setRequestAttributes(servletRequestAttributes);
            try {
                return joinPoint.proceed();
            } catch (Throwable throwable) {
                // A Callable cannot throw a Throwable from proceed, so it is wrapped here and
                // unwrapped again in the ExecutionException handler.
                throw new RuntimeException(throwable);
            } finally {
                // Unbinds the attributes so the reused pool thread does not keep this request's
                // context into its next task.
                RequestContextHolder.resetRequestAttributes();
            }
        });

        try {
            return future.get(timeoutAnnotation.value(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException ex) {
            future.cancel(true); // 取消异步任务
            throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.code,StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.msg);
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            // Example: the method throws IllegalStateException, the future fails with
            // ExecutionException, which wraps the RuntimeException, which wraps the
            // IllegalStateException, and this two-level unwrap rethrows the IllegalStateException
            // itself.
            if (cause != null && cause.getCause() != null) {
                cause = cause.getCause();
            }
            throw cause;
        }

    }
}
