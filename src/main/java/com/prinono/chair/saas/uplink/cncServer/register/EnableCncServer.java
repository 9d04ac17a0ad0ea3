package com.prinono.chair.saas.uplink.cncServer.register;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * @description EnableCnc 标注在包含启动类上,使CncServer中的有关beans被spring加入容器管理
 *
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(CncServerRegistrar.class)
public @interface EnableCncServer {
}
