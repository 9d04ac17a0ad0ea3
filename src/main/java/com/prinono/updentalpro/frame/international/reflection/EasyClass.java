/*
 * Pairs a class with its fields keyed by name, as built by ReflectionCacheUtil; the given map is
 * kept, not copied, and the getter returns that same instance.
 */
package com.prinono.updentalpro.frame.international.reflection;

import java.util.HashMap;

/**
 * 功能描述: POJO类结构
 *
 */
public class EasyClass {
    /**
     * 当前pojo类
     */
    protected Class reflectedClass;
    /**
     * 字段的反射类
     */
    protected HashMap<String, EasyField> reflectiveFields;

    public EasyClass(Class reflectedClass, HashMap<String, EasyField> reflectiveFields) {
        this.reflectedClass = reflectedClass;
        this.reflectiveFields = reflectiveFields;
    }

    public Class getReflectedClass() {
        return reflectedClass;
    }

    public HashMap<String, EasyField> getReflectiveFields() {
        return reflectiveFields;
    }
}
