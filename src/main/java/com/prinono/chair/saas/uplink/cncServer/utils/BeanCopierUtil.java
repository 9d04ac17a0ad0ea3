package com.prinono.chair.saas.uplink.cncServer.utils;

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
        BeanUtil.copyProperties(source, target, OPTIONS);
        return target;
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
