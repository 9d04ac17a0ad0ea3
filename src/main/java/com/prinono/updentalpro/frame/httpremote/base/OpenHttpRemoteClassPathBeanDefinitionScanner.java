package com.prinono.updentalpro.frame.httpremote.base;

import com.prinono.updentalpro.frame.httpremote.annotation.OpenHttpRemoteUrl;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * 扫描 @OpenHttpRemoteUrl 接口, 代理由 OpenHttpRemoteHandler 处理
 */
public class OpenHttpRemoteClassPathBeanDefinitionScanner extends HttpRemoteClassPathBeanDefinitionScanner {

    public OpenHttpRemoteClassPathBeanDefinitionScanner(BeanDefinitionRegistry registry, boolean useDefaultFilters) {
        super(registry, useDefaultFilters, OpenHttpRemoteUrl.class, type -> new OpenHttpRemoteHandler<>(type));
    }
}
