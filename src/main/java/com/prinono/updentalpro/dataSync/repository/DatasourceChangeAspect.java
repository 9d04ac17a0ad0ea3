/*
 * Around advice that points calls on this package's repositories at the up3d database. The
 * pointcut matches any method in this package and any ServiceImpl target. Only targets whose class
 * sits in this same package get the switch, while the others proceed unchanged. The name is set
 * before the call and cleared in finally, so a thrown exception still resets it.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.cache.global.DataSourceNameCache;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 动态切换为up3d数据库
 * <p>
 * 当调用本包下的方法或以ServiceImpl实现的方法时执行，仅对本包内的类切换数据源
 *
 * @ClassName DatasourceChangeAspect
 **/
@Aspect
@Component("up3d")
public class DatasourceChangeAspect {
    private static final Logger log = LoggerFactory.getLogger(DatasourceChangeAspect.class);

    public static final String DB_NAME = "up3d";


    @Around("execution (*   com.prinono.updentalpro.dataSync.repository.*.*(..)) || target (com.anwen.mongo.service.impl.ServiceImpl)")
    public Object aroundMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        Class targetClass = joinPoint.getTarget().getClass();
        // Needed because the target() half of the pointcut also catches ServiceImpl beans from
        // other packages, which keep their default source.
        if (targetClass.getPackage().equals(this.getClass().getPackage())) {
            DataSourceNameCache.setDataSource(DB_NAME);
            try {
                Object proceed = joinPoint.proceed();
                return proceed;
            } finally {
                // Runs on both normal return and exception.
                DataSourceNameCache.clear();
            }
        } else {
            return joinPoint.proceed();
        }
    }

}
