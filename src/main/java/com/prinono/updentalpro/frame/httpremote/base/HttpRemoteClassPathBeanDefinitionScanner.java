package com.prinono.updentalpro.frame.httpremote.base;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 扫描带远程调用注解的接口, 每个接口注册一个 JDK 代理 bean
 */
public class HttpRemoteClassPathBeanDefinitionScanner extends ClassPathBeanDefinitionScanner {

    private final Function<Class<?>, InvocationHandler> handlerFactory;

    public HttpRemoteClassPathBeanDefinitionScanner(BeanDefinitionRegistry registry, boolean useDefaultFilters,
                                                    Class<? extends Annotation> annotationType,
                                                    Function<Class<?>, InvocationHandler> handlerFactory) {
        super(registry, useDefaultFilters);
        this.handlerFactory = handlerFactory;
        addIncludeFilter(new AnnotationTypeFilter(annotationType));
    }

    @Override
    public Set<BeanDefinitionHolder> doScan(String... basePackages) {
        return super.doScan(basePackages);
    }

    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        return beanDefinition.getMetadata().isInterface() && beanDefinition.getMetadata().isIndependent();
    }

    @Override
    protected void postProcessBeanDefinition(AbstractBeanDefinition beanDefinition, String beanName) {
        super.postProcessBeanDefinition(beanDefinition, beanName);
        Class<?> type = ClassUtils.resolveClassName(beanDefinition.getBeanClassName(), getResourceLoader().getClassLoader());
        InvocationHandler handler = handlerFactory.apply(type);
        beanDefinition.setBeanClass(type);
        beanDefinition.setInstanceSupplier(() -> Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
