package com.prinono.chair.saas.uplink.cncServer.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    public static String getOneFrontIgnoreString(String str, String ignoreStr) {
        String pattern = "." + ignoreStr;
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(str);
        if (matcher.find()) {
            return matcher.group().replaceAll(ignoreStr, "");
        } else {
            return "";
        }
    }

    /**
     * 正则规范
     */
    public static Boolean compile(String pattern, String str) {
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(str);
        return matcher.find();
    }
}
