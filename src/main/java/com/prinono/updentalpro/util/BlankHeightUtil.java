/*
 * Supplies nine default heights from 10 to 30, both as a list and as the comma-joined text
 * 10,12,14,16,18,20,22,25,30.
 */
package com.prinono.updentalpro.util;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BlankHeightUtil {
    public static List<Integer> getDefaultHeight(){
        Integer[] defaultHeights = {10,12,14,16,18,20,22,25,30};
        return Arrays.asList(defaultHeights);
    }

    public static String defaultHeightStr(){
        List<Integer> defaultHeight = getDefaultHeight();
        return StringUtils.join(defaultHeight,",");
    }
}
