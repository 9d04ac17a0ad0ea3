package com.prinono.updentalpro.config;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.Nullable;
import org.springframework.util.ObjectUtils;
import org.springframework.web.servlet.LocaleResolver;

@Configuration
public class MyLocaleResolver implements LocaleResolver {

    @Autowired
    private HttpServletRequest request;


    public Locale getLocal() {
        return this.resolveLocale(request);
    }


    public Locale resolveLocale(HttpServletRequest httpServletRequest) {
        Locale locale;
        locale = httpServletRequest.getLocale();
        if (ObjectUtils.isEmpty(locale)) {
            locale = Locale.getDefault();
        }
        return locale;
    }


    public void setLocale(@NonNull HttpServletRequest request, @Nullable HttpServletResponse httpServletResponse, @Nullable Locale locale) {
    }


}
