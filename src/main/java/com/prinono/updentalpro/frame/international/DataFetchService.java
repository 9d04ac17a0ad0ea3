package com.prinono.updentalpro.frame.international;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 批量获取译文
 */
@FunctionalInterface
public interface DataFetchService {

    /**
     * @param keys   国际化类型 -> 需要翻译的 key
     * @param locale 语言
     * @return 国际化类型 -> (key -> 译文)
     */
    Map<String, Map<String, String>> fetch(Map<String, Set<String>> keys, Locale locale);
}
