package com.prinono.updentalpro.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.ReflectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 对象属性拷贝, 同名属性按目标类型转换, 无法转换的属性跳过
 */
public class BeanCopierUtil {

    private static final CopyOptions OPTIONS = CopyOptions.create().setIgnoreError(true);

    public static <T> T copy(Object source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        T target = ReflectUtil.newInstance(targetClass);
        copy(source, target);
        return target;
    }

    public static void copy(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        BeanUtil.copyProperties(source, target, OPTIONS);
    }

    public static <T> List<T> copyList(Collection<?> sources, Class<T> targetClass) {
        List<T> result = new ArrayList<>();
        if (sources == null) {
            return result;
        }
        for (Object source : sources) {
            result.add(copy(source, targetClass));
        }
        return result;
    }
}
