package com.prinono.updentalpro.frame.httpremote.base;

import com.prinono.updentalpro.frame.httpremote.annotation.EnableHttpRemoteUrl;
import com.prinono.updentalpro.frame.httpremote.annotation.HttpRemoteUrl;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

public class HttpRemoteRegister implements ImportBeanDefinitionRegistrar, EnvironmentAware {

    private Environment environment;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(importingClassMetadata.getAnnotationAttributes(EnableHttpRemoteUrl.class.getName()));
        new HttpRemoteClassPathBeanDefinitionScanner(registry, false, HttpRemoteUrl.class, type -> new HttpRemoteHandler<>(type, environment))
                .doScan(attributes.getStringArray("value"));
    }
}
