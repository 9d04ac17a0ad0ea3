package com.prinono.updentalpro.frame.international.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能描述: 在类中使用，解析包含LanguageConvert注解的字段
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableLanguageConvert {
    /**
     * 默认填入返回的对象转json格式的路径
     */
    String value() default "";
}
