/*
 * Marks a method for the timeout aspect; value is the wait limit in milliseconds.
 */
package com.prinono.updentalpro.frame.timeout.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
//指定其加上注解使用的接口方法的默认超时时间是三秒钟。
public @interface Timeout {
    int value() default 3000;  // 默认超时时间
}
