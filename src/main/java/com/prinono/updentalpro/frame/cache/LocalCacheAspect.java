/*
 * Caches the results of annotated methods in the in-memory store behind LocalCacheUtil. A
 * read-through advice looks up the entry first and, on a hit, rebuilds the method's declared
 * return type from the stored JSON with Jackson; on a miss it runs the method and stores the
 * result. A write advice stores the result after every normal return. Both build the key the same
 * way, from arguments or argument fields marked with the annotation's nested Key type.
 */
package com.prinono.updentalpro.frame.cache;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class LocalCacheAspect {

    @Autowired
    private LocalCacheRepository localCacheRepository;

    /**
     * Jackson mapper that turns cached JSON back into the method's return type; LocalCacheUtil
     * produces that JSON with fastjson, so the two formats must stay compatible.
     */
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private LocalCacheUtil localCacheUtil;

    /**
     * Runs only when the method returns normally, so a thrown exception leaves the cache
     * untouched; the result overwrites any entry under the same name and key, or removes it when
     * the result is empty.
     */
    @AfterReturning(pointcut = "@annotation(localCachePut)",returning = "jsonResult")
    public void doAfterReturning(JoinPoint joinPoint, LocalCachePut localCachePut, Object jsonResult) throws IllegalAccessException {
        localCacheUtil.set(localCachePut.cacheName().name,this.getKey(joinPoint, LocalCachePut.Key.class),jsonResult);
    }


    @Around("@annotation(localCacheable)")
    public Object around(ProceedingJoinPoint joinPoint, LocalCacheable localCacheable) throws Throwable {
        String key = this.getKey(joinPoint, LocalCacheable.Key.class);
        // Null comes back for an absent, expired or garbage-collected entry, and all three fall
        // through to the method call below.
        String resultJson = localCacheUtil.get(localCacheable.cacheName().name, key);
        // 验证缓存中是否存在对象
        if (StringUtils.isNotBlank(resultJson)) {
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            Method method = methodSignature.getMethod();
            Class returnType = methodSignature.getReturnType();
            Type genericReturnType = method.getGenericReturnType();

            // A String return is handed back as the stored JSON text without parsing.
            if (returnType == String.class) {
                return resultJson;
            }
            // Generic return types need their type arguments resolved so Jackson builds the
            // element objects rather than generic maps.
            if (genericReturnType instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) genericReturnType;
                //获取参数类型
                if (Collection.class.isAssignableFrom(returnType)) {
                    // For example a List<Order> return becomes a List collection type with element
                    // Order; a type variable in the argument is first resolved against the
                    // declaring class.
                    return  objectMapper.readValue(resultJson, objectMapper.getTypeFactory()
                            .constructParametricType(returnType, getJavaType(parameterizedType.getActualTypeArguments()[0], method.getDeclaringClass())));
                } else if (Map.class.isAssignableFrom(returnType)) {
                    // Every type argument is resolved in order, so Map<String, Order> yields key
                    // type String and value type Order.
                    JavaType[] javaTypes = new JavaType[parameterizedType.getActualTypeArguments().length];
                    for (int i = 0; i < parameterizedType.getActualTypeArguments().length; i++) {
                        javaTypes[i] = getJavaType(parameterizedType.getActualTypeArguments()[i], method.getDeclaringClass());
                    }
                    return  objectMapper.readValue(resultJson, objectMapper.getTypeFactory()
                            .constructParametricType(returnType, javaTypes));
                } else {
                    // Other generic types are resolved as a whole.
                    return  objectMapper.readValue(resultJson, getJavaType(genericReturnType, method.getDeclaringClass()));
                }
            } else {
                return  objectMapper.readValue(resultJson, returnType);
            }
        } else {
            // On a miss the real method runs and its result is stored; an empty result removes the
            // entry instead, so such calls reach the method every time.
            Object proceed = joinPoint.proceed();
            localCacheUtil.set(localCacheable.cacheName().name,key,proceed);
            return proceed;
        }
    }


    /**
     * Replaces type variables with the concrete types bound by the context class, then lets
     * Jackson build a JavaType from the result.
     */
    protected JavaType getJavaType(Type type,@Nullable Class<?> contextClass) {
        return objectMapper.constructType(GenericTypeResolver.resolveType(type, contextClass));
    }

    /**
     * Builds the key as the fastjson text of a marked value: first each parameter carrying
     * keyClazz, then each marked field inside the arguments. Later matches overwrite earlier ones,
     * so with several marks the last field found wins; with none, the initial value is returned.
     */
    private <T extends Annotation> String getKey(JoinPoint joinPoint,Class<T> keyClazz) throws IllegalAccessException {
        String key = "";
        Object[] args = joinPoint.getArgs();
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        Parameter[] parameters = method.getParameters();

        for (int i = 0; i < parameters.length; i++) {
            for (Annotation annotation : parameters[i].getAnnotations()) {
                if (annotation.annotationType().equals(keyClazz)) {
                    key = JSONObject.toJSONString(args[i]);
                }
            }
        }
        // Only arguments whose class has a class loader are scanned; JDK classes such as String
        // report a null loader and are skipped, as are null arguments.
        for (Object arg : args) {
            //只允许业务类
            if (arg != null && arg.getClass().getClassLoader() != null){
                List<Field> declaredFields = LocalCacheAspect.getAllFields(arg.getClass());
                for (Field field : declaredFields) {
                    // Needed to read private fields of the argument.
                    field.setAccessible(true);
                    for (Annotation annotation : field.getDeclaredAnnotations()) {
                        if (annotation.annotationType().equals(keyClazz)) {
                            key = JSONObject.toJSONString(field.get(arg));
                        }
                    }
                }
            }

        }
        return key;
    }

    /**
     * Collects declared fields of the class and its superclasses, stopping at the first class with
     * no loader, such as Object, so JDK fields are never included.
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        while (null != clazz.getClassLoader()) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        return fields;
    }
}
