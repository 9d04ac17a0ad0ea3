/*
 * Before each get-prefixed method of OrderStatusEnum runs, logs the method name, the constant's
 * name and the value that getter returns, read straight from the enum's fields.
 */
package com.prinono.updentalpro.frame.aspect;

import com.prinono.updentalpro.enums.OrderStatusEnum;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * OrderStatusEnum 枚举类中方法调用的切面
 */
@Aspect
@Component
public class EnumLoggingAspect {

    private static final Logger logger = LoggerFactory.getLogger(EnumLoggingAspect.class);

    @Pointcut("execution(* com.prinono.updentalpro.enums.OrderStatusEnum.get*(..))")
    public void orderStatusEnumMethods() {
        // 切点方法，用于定义切面范围
    }

    @Before("execution(* com.prinono.updentalpro.enums.OrderStatusEnum.get*(..))")
    public void logEnumMethodCall(JoinPoint joinPoint) {
        String methodName = joinPoint.getSignature().getName();
        OrderStatusEnum enumInstance = (OrderStatusEnum) joinPoint.getTarget();

        Object result = null;
        // Only getCode and getMsg have a field to read, so any other get method is logged with a
        // null result.
        if (methodName.equals("getCode")) {
            result = enumInstance.code;
        } else if (methodName.equals("getMsg")) {
            result = enumInstance.msg;
        }

        logger.info("调用 OrderStatusEnum 方法：{}，返回值：{}，当前状态：{}", methodName, result, enumInstance.name);
    }
}
