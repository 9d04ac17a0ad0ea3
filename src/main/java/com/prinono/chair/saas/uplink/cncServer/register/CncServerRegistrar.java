/*
 * When imported, registers every component found under two base packages into the registry that
 * Spring passes in, then logs how many bean definitions the scan added.
 */
package com.prinono.chair.saas.uplink.cncServer.register;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

/**
 * importBeans
 *
 */
@Configuration
public class CncServerRegistrar implements ImportBeanDefinitionRegistrar {

    private static final Logger log = LoggerFactory.getLogger(CncServerRegistrar.class);

    @Override
    public void registerBeanDefinitions(@NotNull AnnotationMetadata importingClassMetadata, @NotNull BeanDefinitionRegistry registry) {

        // 扫描CncServer及网络处理模块的包并注册bean
        ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(registry);

        // The scanner uses its default filters, so only classes carrying Spring's component
        // stereotypes are picked up; the returned count is the growth in registry size, which can
        // include the annotation-config processors the scanner adds by default.
        int count = scanner.scan(
                "com.prinono.chair.saas.uplink.cncServer",
                "com.prinono.cnc.networkhandler"
        );
        log.info("CncServer bean scan count: {}", count);


    }

}
