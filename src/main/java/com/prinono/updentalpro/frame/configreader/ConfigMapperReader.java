/*
 * Loads static configuration lists from classpath JSON files once the application has started.
 * Every ConfigMapper bean is visited: its generic type argument gives the element class, its
 * SysConfigMapper annotation gives the file path, and the parsed list is handed to the bean
 * through setData. Any failure is rethrown as a RuntimeException, which stops startup.
 */
package com.prinono.updentalpro.frame.configreader;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class ConfigMapperReader implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(ConfigMapperReader.class);

    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public void run(ApplicationArguments args) {
        Map<String, ConfigMapper> beanMap = applicationContext.getBeansOfType(ConfigMapper.class);
        processData(beanMap.values());
    }

    private void processData(Collection<ConfigMapper> readers) {
        long start = System.currentTimeMillis();
        log.info("加载config开始，数量：{}", readers.size());
        // Beans are loaded one after another; a failure in one stops the rest.
        readers.forEach(this::processData);
        log.info("加载config结束，耗时：{}ms", System.currentTimeMillis() - start);
    }

    private void processData(ConfigMapper mapper) {
        Class<?> dataClazz = getDataClazz(mapper.getClass());
        String resourcePath = getResourcePath(mapper.getClass());
        try {
            List<?> objects = templateRead(dataClazz, resourcePath);
            mapper.setData(objects);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("没有找到配置文件: " + resourcePath + ", " + e);
        } catch (Exception e) {
            throw new RuntimeException("解析配置文件失败：" + resourcePath + ", " + e);
        }
    }

    /**
     * Requires the bean class to extend ConfigMapper directly with a concrete, non-generic
     * argument: FooMapper extends ConfigMapper<Foo> yields Foo, while a raw superclass fails the
     * cast and a parameterized argument fails Class.forName.
     */
    private Class<?> getDataClazz(Class<? extends ConfigMapper> clazz) {
        try {
            Type genericSuperclass = clazz.getGenericSuperclass();
            Type actualTypeArgument = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
            return Class.forName(actualTypeArgument.getTypeName());
        } catch (Exception e) {
            throw new RuntimeException("没有找到ConfigMapper泛型参数: " + e);
        }
    }

    private String getResourcePath(Class<? extends ConfigMapper> clazz) {
        SysConfigMapper annotation = clazz.getAnnotation(SysConfigMapper.class);
        // Mappers without the annotation have no file to read, so startup is refused.
        if (annotation == null) {
            throw new RuntimeException(clazz + "需要SysConfigMapper注解");
        } else
            return annotation.value();
    }

    private <T> List<T> templateRead(Class<T> clazz, String resourcePath) throws FileNotFoundException {
        // A fresh default ObjectMapper, so under Jackson's defaults unknown JSON properties make
        // parsing fail.
        ObjectMapper mapper = new ObjectMapper();
        try (InputStream inputStream = new ClassPathResource(resourcePath).getInputStream()) {
            // The file must hold a JSON array at its root; each element becomes one instance of
            // clazz.
            return mapper.readValue(inputStream,
                    mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
