package com.prinono.updentalpro.frame.httpremote.annotation;

import com.prinono.updentalpro.frame.httpremote.base.HttpRemoteRegister;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 扫描 value 包下 @HttpRemoteUrl 接口, 注册为远程调用代理
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(HttpRemoteRegister.class)
public @interface EnableHttpRemoteUrl {
    String[] value() default {};
}
