package com.prinono.updentalpro.util;

import java.lang.reflect.Field;

public class ReflectUtil {

    public static Object getValue(Object obj, Field field) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
