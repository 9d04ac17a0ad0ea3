/*
 * Sets and reads field values by reflection, searching a class's own and inherited declared fields
 * and forcing accessibility before each set or get.
 */
package com.prinono.updentalpro.frame.international.util;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @desc 反射工具
 */
public class ReflectUtil {


    public static void setFieldValue(Object obj, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
        // When obj is itself a Class, that class's fields are searched, which fits static fields
        // because Field.set ignores the target for them.
        Field field = obj instanceof Class ? getField((Class<?>) obj, fieldName) : getField(obj.getClass(), fieldName);
        setFieldValue(obj, field, value);
    }

    private static Field getField(Class<?> aClass, String fieldName) throws NoSuchFieldException {
        try {
            // Subclass fields come first in the array and the merge keeps the first, so a subclass
            // field hides a same-named superclass one; an absent name yields null.
            return Arrays.stream(getAllDeclareFields(aClass)).collect(Collectors.toMap(Field::getName, e -> e, (first, second) -> first)).get(fieldName);
        } catch (Exception e) {
            throw new NoSuchFieldException();
        }
    }

    public static void setFieldValue(Object obj, Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(obj, value);
    }

    public static Object getFieldValue(Object obj, Field field) throws IllegalAccessException {
        field.setAccessible(true);
        return field.get(obj);
    }

    private static Field[] getAllDeclareFields(Class<?> clazz) {
        Field[] fields = clazz.getDeclaredFields();
        clazz = clazz.getSuperclass();
        while (!clazz.equals(Object.class)) {
            fields = (Field[]) ArrayUtils.addAll(fields, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

}
