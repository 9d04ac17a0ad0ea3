/*
 * Caches, per class name, every declared field of a class and its superclasses, already made
 * accessible, so reflective field lookups, reads and writes avoid rescanning. getReflectiveField
 * resolves through getReflectiveClassByName, which serves a cached entry, returns null for simple
 * value types, or builds the entry once under a lock.
 */
package com.prinono.updentalpro.frame.international.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能描述: 反射缓存
 *
 */
public class ReflectionCacheUtil {

    /**
     * Keyed by Class.getName(); reads need no lock, and new entries are only added inside the
     * synchronized block below.
     */
    private final static Map<String, EasyClass> reflectiveClassMap = new ConcurrentHashMap<>(256);

    /**
     * 通过pojo对象跟字段获取字段反射对象
     *
     * @param clazz     pojo对象
     * @param fieldName 字段名称
     * @return 字段反射对象
     */
    public static EasyField getReflectiveField(Class clazz, String fieldName) {
        // Null here means clazz is a simple value type; an unknown fieldName also yields null from
        // the map lookup below.
        EasyClass easyClass = getReflectiveClassByName(clazz);
        if (easyClass == null) {
            return null;
        }
        HashMap<String, EasyField> reflectiveFields = easyClass.getReflectiveFields();
        return reflectiveFields.get(fieldName);
    }

    /**
     * 通过类型获取结构
     * 
     * @param type 类型
     * @return 结构(PojoClass)
     */
    public static EasyClass getReflectiveClassByName(Class type) {
        // 尝试通过缓存获取类反射对象
        EasyClass easyClass = reflectiveClassMap.get(type.getName());
        if (easyClass != null) {
            return easyClass;
        }

        if (isBaseDataType(type)) {
            return null;
        }

        return createAndSaveReflectiveClass(type);
    }

    private static EasyClass createAndSaveReflectiveClass(Class clazz) {
        // 直接获取缓存中的类反射对象
        EasyClass before = reflectiveClassMap.get(clazz.getName());
        if (before != null) {
            return before;
        }
        // 加锁
        synchronized (reflectiveClassMap) {
            // Re-check under the lock, since another thread may have stored the entry after the
            // unlocked read and rebuilding would replace it.
            before = reflectiveClassMap.get(clazz.getName());
            if (before != null) {
                return before;
            }
            // 获取所有字段(包括父类字段)
            HashMap<String, EasyField> reflectiveFields = new HashMap<>();
            getDeclaredFields(clazz, reflectiveFields);
            reflectiveClassMap.put(clazz.getName(), new EasyClass(clazz, reflectiveFields));
        }
        // Read back from the map so every caller receives the single instance stored under this
        // name.
        return reflectiveClassMap.get(clazz.getName());
    }

    /**
     * 获取所有字段
     *
     * @param clazz  类
     * @param reflectiveFields 字段集合
     */
    private static void getDeclaredFields(Class clazz, HashMap<String, EasyField> reflectiveFields) {
        if (clazz.equals(Object.class)) {
            return;
        }

        for (Field field : clazz.getDeclaredFields()) {
            // Made accessible once here so later readValue and writeValue calls on private fields
            // pass the access check.
            field.setAccessible(true);
            EasyField reflectivePojoField = new EasyField(field, field.getGenericType().getTypeName(), field.getAnnotations());
            // Subclass fields are put first, so a same-named superclass field, added by the
            // recursive call afterwards, replaces it in the map.
            reflectiveFields.put(field.getName(), reflectivePojoField);
        }

        getDeclaredFields(clazz.getSuperclass(), reflectiveFields);
    }

    /**
     * 获取当前字段注解集合的的指定注解
     *
     * @param annotations   注解集合
     * @param annotionClass 注解完全限定类
     * @return 指定注解(没有返回null)
     */
    public static Annotation getAnnotation(List<Annotation> annotations, Class annotionClass) {
        for (Annotation item : annotations) {
            // Compares annotation types by identity and returns the first match in list order.
            if (item.annotationType() == annotionClass) {
                return item;
            }
        }
        return null;
    }

    /**
     * 读取字段值
     *
     * @param reflectInstance 当前类型
     * @param field           字段
     */
    public static <T> Object readValue(T reflectInstance, Field field) {
        try {
            // On IllegalAccessException the trace is printed and null returned, so null means
            // either a failed read or a null field.
            return  field.get(reflectInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入字段值
     *
     * @param reflectInstance   当前类型
     * @param field             字段
     * @param convertLanguage   转换的翻译
     */
    public static <T> void writeValue(T reflectInstance, Field field, String convertLanguage) {
        try {
            // Only String values are written; a field of another type makes Field.set throw
            // IllegalArgumentException, which is not caught here.
            field.set(reflectInstance, convertLanguage);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否为基本的数据类型
     * @param clazz 类型
     * @return boolean
     */
    public static boolean isBaseDataType(Class clazz) {
        // Example: int.class or Integer.class give true, while List.class gives false and gets
        // scanned for fields.
        return (clazz.isPrimitive() || clazz.equals(String.class) ||
                clazz.equals(Date.class) || clazz.equals(LocalDateTime.class) ||
                clazz.equals(Boolean.class) || clazz.equals(Integer.class) ||
                clazz.equals(Long.class) || clazz.equals(Double.class) ||
                clazz.equals(BigDecimal.class) || clazz.equals(Float.class) ||
                clazz.equals(Short.class) || clazz.equals(BigInteger.class) ||
                clazz.equals(Character.class) || clazz.equals(Byte.class));
    }
}
