package com.prinono.updentalpro.frame.httpremote.annotation;

import com.prinono.updentalpro.frame.httpremote.base.OpenHttpRemoteRegister;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 扫描 value 包下 @OpenHttpRemoteUrl 接口, 注册为远程调用代理
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(OpenHttpRemoteRegister.class)
public @interface EnableOpenHttpRemoteUrl {
    String[] value() default {};
}
