/*
 * Compares beans field by field through ReflectUtil, using only the fields in the supplied list.
 * Lists are compared by finding a field-equal match in listB for each element of listA.
 */
package com.prinono.updentalpro.util;

import java.lang.reflect.Field;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanUtil {

    private static final Logger log = LoggerFactory.getLogger(BeanUtil.class);

    public static <T> boolean objectEquals(T beanA, T beanB, List<Field> checkList)
    {
        //两个都是null认为是相同来的
        if (beanA == null || beanB == null)
        {
            return beanA == beanB;
        }

        for (Field field : checkList)
        {
            Object valueA = ReflectUtil.getValue(beanA, field);
            Object valueB = ReflectUtil.getValue(beanB, field);
            // Two null values match, and one null with one non-null do not; otherwise equals
            // decides. An empty field list makes any two non-null beans equal.
            if (valueA == null || valueB == null)
            {
                if (valueA != valueB)
                {
                    return false;
                }
            }
            else
            {
                if (!valueA.equals(valueB))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public static <T> boolean listEquals(List<T> listA, List<T> listB ,List<Field> checkList)
    {
        if (listA == null || listB == null)
        {
            return listA == listB;
        }

        if (listA.size() != listB.size())
        {
            log.info("两个集合长度不一样");
            return false;
        }

        // Each element of listA needs some match in listB, but matches are not used up: when x
        // matches both, [x, x] and [x, y] compare equal. The cost grows with the product of the
        // sizes.
        for (T beanA : listA)
        {
            boolean flag = false;
            for (T beanB : listB)
            {
                if (BeanUtil.objectEquals(beanA, beanB, checkList))
                {
                    flag = true;
                    break;
                }
            }
            if (!flag)
            {
                return false;
            }

        }
        return true;
    }

}
