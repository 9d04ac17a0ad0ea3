package com.prinono.updentalpro;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.anwen.mongo.mapping.AbstractMongoConverter;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.util.ReflectionUtils;

/**
 * 整个程序(真实 bean)在本机替身 (MongoDB 27300, MinIO 9000, 云端 10400, OSS 9100) 上启动, 所有作业测试共用一个上下文
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
@Import(JobTestBase.ConverterCacheGuard.class)
public abstract class JobTestBase {

    /**
     * mongo-plus 2.1.2 的转换器用 HashMap 缓存类型判断; 启动时 runner 与定时任务同时读库, 偶发 ConcurrentModificationException
     * 使启动失败. 测试中把这份缓存换成线程安全的 Map, 其余不变.
     */
    static class ConverterCacheGuard implements BeanPostProcessor {
        @Override
        @SuppressWarnings("unchecked")
        public Object postProcessAfterInitialization(Object bean, String beanName) {
            if (bean instanceof AbstractMongoConverter) {
                Field field = ReflectionUtils.findField(AbstractMongoConverter.class, "classEnumTypeMap");
                ReflectionUtils.makeAccessible(field);
                Map<Class<?>, Boolean> cache = (Map<Class<?>, Boolean>) ReflectionUtils.getField(field, bean);
                ReflectionUtils.setField(field, bean, new ConcurrentHashMap<>(cache));
            }
            return bean;
        }
    }

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected MongoTemplate mongoTemplate;

    /** GET, 返回 R 的 json */
    protected JSONObject getJson(String url, Object... uriVars) throws Exception {
        return call(get(url, uriVars));
    }

    /** POST json 请求体, 返回 R 的 json */
    protected JSONObject postJson(String url, Object body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body)));
    }

    protected JSONObject call(RequestBuilder request) throws Exception {
        String text = mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(text);
    }
}
