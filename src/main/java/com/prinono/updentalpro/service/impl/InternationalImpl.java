/*
 * Resolves localized message text for the current web request. Every lookup joins a type prefix
 * and a key with an underscore and passes that code, with a locale, to
 * InternationalUtil.getMessage. Overloads without a Locale, or given a null one, take the locale
 * from resolveLocale, which reads the injected request, so they need a request bound to the
 * calling thread. The single-key overloads can swap an empty result for a caller default. The
 * batch methods run the same lookup over a key collection and collect the results into a HashMap.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.util.InternationalUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * @Description 国际化接口实现
 **/
@Service
public class InternationalImpl implements International {

    @Autowired
    private InternationalUtil internationalUtil;
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Override
    public String getSingleConvert(String internationalType, String key) {
        Locale locale = resolveLocale();
        // The message code is type, underscore, key: for type "order" and key "status" the code
        // looked up is "order_status".
        return internationalUtil.getMessage(internationalType + "_" + key, locale);
    }

    @Override
    public String getSingleConvert(String internationalType, String key, String defaultValue) {
        String singleConvert = getSingleConvert(internationalType, key);
        // Spring's isEmpty treats both null and "" as missing, so either yields defaultValue;
        // whitespace-only text is returned as it is.
        return StringUtils.isEmpty(singleConvert) ? defaultValue : singleConvert;
    }

    @Override
    public String getSingleConvert(String internationalType, String key, Locale locale) {
        // For a Locale, ObjectUtils.isEmpty is only a null check, so a locale the caller passes is
        // always used when present.
        if (ObjectUtils.isEmpty(locale)) {
            locale = resolveLocale();
        }
        return internationalUtil.getMessage(internationalType + "_" + key, locale);
    }

    @Override
    public String getSingleConvert(String internationalType, String key, Locale locale, String defaultValue) {
        if (ObjectUtils.isEmpty(locale)) {
            locale = resolveLocale();
        }
        String message = internationalUtil.getMessage(internationalType + "_" + key, locale);
        return StringUtils.isEmpty(message) ? defaultValue : message;
    }

    @Override
    public String getSingleConvert(String internationalType, String key, List<Object> args, String defaultValue) {
        Locale locale = resolveLocale();
        // A null or empty args list is sent as a null array rather than an empty one, so the
        // message is fetched without placeholder arguments.
        String message = internationalUtil.getMessage(internationalType + "_" + key, locale, CollectionUtil.isEmpty(args)?null:args.toArray());
        // Unlike the other overloads this uses commons-lang3 isBlank, so a message made only of
        // spaces also falls back to defaultValue.
        return org.apache.commons.lang3.StringUtils.isBlank(message) ? defaultValue : message;
    }

    @Override
    public Map<String, String> getBatchConvert(String internationalType, Collection<String> keys) {
        HashMap<String, String> resultMap = new HashMap<>();
        if (CollectionUtils.isEmpty(keys)) {
            return resultMap;
        }
        Locale locale = resolveLocale();
        for (String key : keys) {
            // Keys without a message are still put, with whatever getMessage returned, so there is
            // one entry per distinct key and duplicate keys collapse into one entry.
            resultMap.put(key, internationalUtil.getMessage(internationalType + "_" + key, locale));
        }
        return resultMap;
    }

    @Override
    public Map<String, String> getBatchConvert(String internationalType, Collection<String> keys, Locale locale) {
        HashMap<String, String> resultMap = new HashMap<>();
        if (CollectionUtils.isEmpty(keys)) {
            return resultMap;
        }
        if (ObjectUtils.isEmpty(locale)) {
            locale = resolveLocale();
        }
        for (String key : keys) {
            resultMap.put(key, internationalUtil.getMessage(internationalType + "_" + key, locale));
        }
        return resultMap;
    }

    @Override
    public Map<String, String> getBatchConvertWithoutNull(String internationalType, Collection<String> keys, Locale locale) {
        HashMap<String, String> resultMap = new HashMap<>();
        if (CollectionUtils.isEmpty(keys)) {
            return resultMap;
        }
        if (ObjectUtils.isEmpty(locale)) {
            locale = resolveLocale();
        }
        for (String key : keys) {
            String message = internationalUtil.getMessage(internationalType + "_" + key, locale);
            // Null or empty messages are skipped, so the map can hold fewer entries than there are
            // keys.
            if (StringUtils.isEmpty(message)) {
                continue;
            }
            resultMap.put(key, message);
        }
        return resultMap;
    }

    public Locale resolveLocale() {
        // Under the Servlet API, getLocale gives the Accept-Language preference, or the server
        // default when that header is absent; Locale.getDefault covers a null result.
        Locale locale = httpServletRequest.getLocale();
        if (ObjectUtils.isEmpty(locale)) {
            locale = Locale.getDefault();
        }
        return locale;
    }
}
