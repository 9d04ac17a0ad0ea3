package com.prinono.updentalpro.frame.international;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import com.prinono.updentalpro.frame.international.reflection.EasyField;
import com.prinono.updentalpro.frame.international.reflection.ReflectionCacheUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 翻译对象中带 @LanguageConvert 注解的字段
 * <p>
 * 译文 key 默认取字段自身的值, 设置 linkFrom 时取该字段的值; 译文默认写回字段自身, 设置 linkTo 时写入该字段
 */
public class AnnotationI18nService {

    private static final String PACKAGE_PREFIX = "com.prinono.";

    private final DataFetchService dataFetchService;

    public AnnotationI18nService(DataFetchService dataFetchService) {
        this.dataFetchService = dataFetchService;
    }

    /**
     * @param target 对象, 可以是集合、数组或Map, 嵌套的业务对象一并翻译
     */
    public void convert(Object target, Locale locale) {
        Map<String, Set<String>> keys = new HashMap<>();
        List<Pending> pendings = new ArrayList<>();
        collect(target, keys, pendings, Collections.newSetFromMap(new IdentityHashMap<>()));
        if (pendings.isEmpty()) {
            return;
        }
        Map<String, Map<String, String>> translations = dataFetchService.fetch(keys, locale);
        for (Pending pending : pendings) {
            String value = translations.getOrDefault(pending.type, Collections.emptyMap()).get(pending.key);
            if (value != null) {
                ReflectionCacheUtil.writeValue(pending.target, pending.field, value);
            }
        }
    }

    private void collect(Object obj, Map<String, Set<String>> keys, List<Pending> pendings, Set<Object> visited) {
        if (obj == null || !visited.add(obj)) {
            return;
        }
        if (obj instanceof Collection) {
            ((Collection<?>) obj).forEach(e -> collect(e, keys, pendings, visited));
            return;
        }
        if (obj instanceof Map) {
            ((Map<?, ?>) obj).values().forEach(e -> collect(e, keys, pendings, visited));
            return;
        }
        if (obj instanceof Object[]) {
            Arrays.stream((Object[]) obj).forEach(e -> collect(e, keys, pendings, visited));
            return;
        }
        Class<?> clazz = obj.getClass();
        if (!clazz.getName().startsWith(PACKAGE_PREFIX) || clazz.isEnum()) {
            return;
        }
        for (EasyField easyField : ReflectionCacheUtil.getReflectiveClassByName(clazz).getReflectiveFields().values()) {
            Field field = easyField.getField();
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            LanguageConvert convert = (LanguageConvert) ReflectionCacheUtil.getAnnotation(easyField.getAnnotations(), LanguageConvert.class);
            if (convert == null) {
                collect(ReflectionCacheUtil.readValue(obj, field), keys, pendings, visited);
                continue;
            }
            EasyField keyField = convert.linkFrom().isEmpty() ? easyField : ReflectionCacheUtil.getReflectiveField(clazz, convert.linkFrom());
            EasyField valueField = convert.linkTo().isEmpty() ? easyField : ReflectionCacheUtil.getReflectiveField(clazz, convert.linkTo());
            Object key = keyField == null ? null : ReflectionCacheUtil.readValue(obj, keyField.getField());
            if (key == null || valueField == null || valueField.getField().getType() != String.class) {
                continue;
            }
            keys.computeIfAbsent(convert.value(), k -> new HashSet<>()).add(String.valueOf(key));
            pendings.add(new Pending(obj, valueField.getField(), convert.value(), String.valueOf(key)));
        }
    }

    private static class Pending {
        private final Object target;
        private final Field field;
        private final String type;
        private final String key;

        private Pending(Object target, Field field, String type, String key) {
            this.target = target;
            this.field = field;
            this.type = type;
            this.key = key;
        }
    }
}
