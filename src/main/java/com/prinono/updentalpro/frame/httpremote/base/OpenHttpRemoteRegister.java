/*
 * Registers remote HTTP client beans when a configuration class carrying EnableOpenHttpRemoteUrl
 * is imported, reading the annotation's value as base packages and scanning them with
 * OpenHttpRemoteClassPathBeanDefinitionScanner.
 */
package com.prinono.updentalpro.frame.httpremote.base;

import com.prinono.updentalpro.frame.httpremote.annotation.EnableOpenHttpRemoteUrl;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

public class OpenHttpRemoteRegister implements ImportBeanDefinitionRegistrar {
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, @NotNull BeanDefinitionRegistry registry, @NotNull BeanNameGenerator importBeanNameGenerator) {
        Map<String, Object> attributes = importingClassMetadata.getAnnotationAttributes(EnableOpenHttpRemoteUrl.class.getName());
        AnnotationAttributes annotationAttributes = AnnotationAttributes.fromMap(attributes);
        String[] basePackages = null;
        // The assertion runs only with JVM assertions enabled; otherwise a missing annotation
        // surfaces as a NullPointerException on the next line.
        assert annotationAttributes != null;
        basePackages = annotationAttributes.getStringArray("value");
        OpenHttpRemoteClassPathBeanDefinitionScanner scanner = new OpenHttpRemoteClassPathBeanDefinitionScanner(registry, false);
        scanner.doScan(basePackages);
    }
}
