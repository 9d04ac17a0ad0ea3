package com.prinono.updentalpro.util;

import java.util.Locale;

import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

/**
 * 读取 international/international_*.properties, 找不到时返回 null
 */
@Component
public class InternationalUtil {

    private final ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();

    public InternationalUtil() {
        messageSource.setBasename("international/international");
        messageSource.setDefaultEncoding("UTF-8");
        messageSource.setFallbackToSystemLocale(false);
    }

    public String getMessage(String code, Locale locale) {
        return getMessage(code, locale, null);
    }

    public String getMessage(String code, Locale locale, Object[] args) {
        return messageSource.getMessage(code, args, null, locale);
    }
}
