package com.prinono.updentalpro.frame.queue;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型工具: 取子类在父类上声明的泛型参数
 */
public class GenericUtil {

    @SuppressWarnings("unchecked")
    public static <T> Class<T> getGenericForClass(Class<?> clazz, int index) {
        Type type = clazz.getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
            type = clazz.getGenericSuperclass();
        }
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
        return (Class<T>) (arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
    }
}
