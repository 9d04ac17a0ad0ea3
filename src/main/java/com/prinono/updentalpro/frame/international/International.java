package com.prinono.updentalpro.frame.international;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 国际化接口, 翻译 key 为 "国际化类型_key"
 */
public interface International {

    String getSingleConvert(String internationalType, String key);

    String getSingleConvert(String internationalType, String key, String defaultValue);

    String getSingleConvert(String internationalType, String key, Locale locale);

    String getSingleConvert(String internationalType, String key, Locale locale, String defaultValue);

    String getSingleConvert(String internationalType, String key, List<Object> args, String defaultValue);

    Map<String, String> getBatchConvert(String internationalType, Collection<String> keys);

    Map<String, String> getBatchConvert(String internationalType, Collection<String> keys, Locale locale);

    /**
     * 批量翻译, 没有译文的 key 不返回
     */
    Map<String, String> getBatchConvertWithoutNull(String internationalType, Collection<String> keys, Locale locale);
}
