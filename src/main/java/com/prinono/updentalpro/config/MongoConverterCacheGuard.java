package com.prinono.updentalpro.config;

import com.anwen.mongo.mapping.AbstractMongoConverter;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * mongo-plus 2.1.2 的转换器用 HashMap (classEnumTypeMap) 缓存类型判断; 启动时 runner 与定时任务同时读库,
 * 偶发 ConcurrentModificationException 使启动或定时任务失败. 这里把这份缓存换成线程安全的 Map, 其余不变.
 */
@Component
public class MongoConverterCacheGuard implements BeanPostProcessor {

    @Override
    @SuppressWarnings("unchecked")
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        if (bean instanceof AbstractMongoConverter) {
            Field field = ReflectionUtils.findField(AbstractMongoConverter.class, "classEnumTypeMap");
            ReflectionUtils.makeAccessible(field);
            Map<Class<?>, Boolean> cache = (Map<Class<?>, Boolean>) ReflectionUtils.getField(field, bean);
            ReflectionUtils.setField(field, bean, new ConcurrentHashMap<>(cache));
        }
        return bean;
    }
}
