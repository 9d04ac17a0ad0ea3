package com.prinono.updentalpro.frame.httpremote.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程调用接口, value 为服务地址(可用 ${...} 配置), 为空时取 config.network
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HttpRemoteUrl {
    String value() default "";

    /**
     * 固定请求头, 格式 key=value
     */
    String[] headers() default {};
}
