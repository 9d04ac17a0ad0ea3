package com.prinono.updentalpro.frame.international;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * 方法带 @EnableLanguageConvert 时, 翻译返回值中带 @LanguageConvert 的字段
 */
@Aspect
@Component
public class LanguageConvertAspect {

    private static final Logger log = LoggerFactory.getLogger(LanguageConvertAspect.class);

    @Autowired
    private AnnotationI18nService annotationI18nService;

    @AfterReturning(pointcut = "@annotation(com.prinono.updentalpro.frame.international.annotation.EnableLanguageConvert)", returning = "result")
    public void convert(Object result) {
        try {
            annotationI18nService.convert(result, LocaleContextHolder.getLocale());
        } catch (Exception e) {
            log.warn("返回值国际化失败", e);
        }
    }
}
