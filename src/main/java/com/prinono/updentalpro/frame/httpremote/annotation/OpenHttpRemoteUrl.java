package com.prinono.updentalpro.frame.httpremote.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 开放接口远程调用, value 为服务地址, 为空时取 config.network; 写在方法上时替换接口上的地址
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OpenHttpRemoteUrl {
    String value() default "";

    /**
     * 固定请求头, 格式 key=value
     */
    String[] headers() default {};
}
