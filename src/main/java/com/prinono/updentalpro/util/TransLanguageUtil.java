package com.prinono.updentalpro.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 请求头语言(zh-cn)转为外部软件的语言参数(zh_CN)
 */
public class TransLanguageUtil {

    public static String languageTrans(String language) {
        if (StringUtils.isBlank(language)) {
            return "en";
        }
        // 只取第一个语言, 去掉权重
        String first = language.split(",")[0].split(";")[0].trim();
        String[] parts = first.split("[-_]");
        return parts.length > 1 ? parts[0].toLowerCase() + "_" + parts[1].toUpperCase() : parts[0].toLowerCase();
    }
}
