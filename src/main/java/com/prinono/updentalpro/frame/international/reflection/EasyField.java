/*
 * Holds one reflected field together with its generic type name and its annotations, as built by
 * ReflectionCacheUtil for lookups, reads and writes.
 */
package com.prinono.updentalpro.frame.international.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述: 字段结构
 *
 */
public class EasyField {
    /**
     * 当前字段
     */
    protected Field field;
    /**
     * 字段类型，如是泛型，在数据类型后将泛型名称添加在‘<>’中返回，且泛型逗号分割
     */
    protected String fileType;
    /**
     * 当前字段的注解集合
     */
    protected List<Annotation> annotations;

    public EasyField(Field field, String fileType, Annotation[] annotations) {
        this.field = field;
        // Arrays.asList wraps the array in a fixed-size list, so add or remove through
        // getAnnotations() throws.
        this.annotations = Arrays.asList(annotations);
        this.fileType = fileType;
    }

    public Field getField() {
        return field;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public String getFileType() {
        return fileType;
    }
}
