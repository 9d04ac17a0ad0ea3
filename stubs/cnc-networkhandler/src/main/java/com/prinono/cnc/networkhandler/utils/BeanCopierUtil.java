// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class BeanCopierUtil {

    /**
     * 按同名属性逐个复制
     */
    public static <T> List<T> copyList(List<?> source, Class<T> target) {
        List<T> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (Object o : source) {
            T t = BeanUtils.instantiateClass(target);
            BeanUtils.copyProperties(o, t);
            result.add(t);
        }
        return result;
    }
}
