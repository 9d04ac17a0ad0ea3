package com.prinono.updentalpro.frame.httpremote.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.httpremote.Interceptor.ExceptionInterceptor;
import com.prinono.updentalpro.frame.httpremote.Interceptor.HeaderInterceptor;
import com.prinono.updentalpro.frame.httpremote.annotation.ExcludeRequestHeaders;
import com.prinono.updentalpro.frame.httpremote.annotation.HttpRemoteUrl;
import com.prinono.updentalpro.frame.httpremote.annotation.UseRequestHeaders;
import com.prinono.updentalpro.frame.httpremote.config.HeaderEnum;
import com.prinono.updentalpro.util.HttpClientUtil;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.GenericTypeResolver;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.UriUtils;

/**
 * @Description: @HttpRemoteUrl 接口的远程调用
 */
public class HttpRemoteHandler<T> implements InvocationHandler {

    private final Class<T> type;

    private final Environment environment;

    private final ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public HttpRemoteHandler(Class<T> type, Environment environment) {
        this.type = type;
        this.environment = environment;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (Object.class.equals(method.getDeclaringClass())) {
            return method.invoke(this, args);
        }
        GetMapping getMapping = method.getAnnotation(GetMapping.class);
        PostMapping postMapping = method.getAnnotation(PostMapping.class);
        if (getMapping == null && postMapping == null) {
            return null;
        }
        try {
            HttpRemoteUrl remoteUrl = type.getAnnotation(HttpRemoteUrl.class);
            String prefix = StringUtils.hasText(remoteUrl.value()) ? environment.resolvePlaceholders(remoteUrl.value()) : environment.getProperty("config.network");
            String path = (getMapping != null ? getMapping.value() : postMapping.value())[0];
            String url = StringUtils.hasText(prefix) ? prefix + (path.startsWith("/") ? path : "/" + path) : path;
            Map<String, String> headerMap = headers(method, remoteUrl.headers(), getMapping != null ? getMapping.headers() : postMapping.headers());
            // 方法参数: 查询参数、路径变量、请求头、请求体
            StringJoiner query = new StringJoiner("&");
            Object body = null;
            Parameter[] parameters = method.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i];
                if (parameter.isAnnotationPresent(RequestBody.class)) {
                    body = args[i];
                }
                if (args[i] == null) {
                    continue;
                }
                String value = String.valueOf(args[i]);
                RequestParam requestParam = parameter.getAnnotation(RequestParam.class);
                if (requestParam != null) {
                    query.add(name(requestParam.value(), parameter) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
                }
                PathVariable pathVariable = parameter.getAnnotation(PathVariable.class);
                if (pathVariable != null) {
                    url = url.replace("{" + name(pathVariable.value(), parameter) + "}", UriUtils.encodePathSegment(value, StandardCharsets.UTF_8));
                }
                RequestHeader requestHeader = parameter.getAnnotation(RequestHeader.class);
                if (requestHeader != null) {
                    headerMap.put(name(requestHeader.value(), parameter), value);
                }
            }
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            String response;
            try {
                response = getMapping != null ? HttpClientUtil.httpGet(url, headerMap) : HttpClientUtil.httpPost(url, JSON.toJSONString(body), headerMap);
            } catch (IOException e) {
                throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION);
            }
            return convert(method, unwrap(response));
        } catch (Exception e) {
            return handleException(e);
        }
    }

    private static String name(String value, Parameter parameter) {
        return StringUtils.hasText(value) ? value : parameter.getName();
    }

    /**
     * 请求头: 注解固定头 -> 当前请求透传(缺省用默认值) -> 拦截器追加 -> @UseRequestHeaders, 排除 @ExcludeRequestHeaders
     */
    private Map<String, String> headers(Method method, String[] classHeaders, String[] methodHeaders) {
        Set<String> excludes = new HashSet<>();
        Stream.of(type.getAnnotation(ExcludeRequestHeaders.class), method.getAnnotation(ExcludeRequestHeaders.class))
                .filter(Objects::nonNull).forEach(exclude -> excludes.addAll(Arrays.asList(exclude.value())));
        Map<String, String> headerMap = new HashMap<>();
        Stream.concat(Arrays.stream(classHeaders), Arrays.stream(methodHeaders)).map(header -> header.split("=", 2))
                .forEach(header -> headerMap.put(header[0], header[1]));
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attributes == null ? null : attributes.getRequest();
        for (HeaderEnum headerEnum : HeaderEnum.values()) {
            String value = request == null ? null : request.getHeader(headerEnum.header);
            value = StringUtils.hasText(value) ? value : headerEnum.defaultValue;
            if (value != null && !excludes.contains(headerEnum.header)) {
                headerMap.put(headerEnum.header, value);
            }
        }
        for (HeaderInterceptor headerInterceptor : HeaderInterceptor.getHeaderInterceptors()) {
            headerInterceptor.addHeaders().forEach((key, value) -> {
                if (!excludes.contains(key)) {
                    headerMap.put(key, value);
                }
            });
        }
        UseRequestHeaders useRequestHeaders = method.getAnnotation(UseRequestHeaders.class);
        if (useRequestHeaders != null && request != null) {
            for (String header : useRequestHeaders.value()) {
                if (request.getHeader(header) != null) {
                    headerMap.put(header, request.getHeader(header));
                }
            }
        }
        return headerMap;
    }

    /**
     * 解开 R 包装: code 为 200 取 data, 为 0 或不是 R 时取整个响应体, 其他 code 抛业务异常
     */
    private static String unwrap(String responseBody) {
        R<String> r;
        try {
            r = JSON.parseObject(responseBody, new TypeReference<R<String>>() {
            });
        } catch (Exception e) {
            return responseBody;
        }
        if (r == null) {
            return null;
        }
        if (r.getCode() != StateCodeEnum.SUCCESS.code && r.getCode() != 0) {
            throw new BusinessRuntimeException(r.getCode(), r.getMsg());
        }
        return r.getCode() == StateCodeEnum.SUCCESS.code ? r.getData() : responseBody;
    }

    private Object convert(Method method, String value) throws JsonProcessingException {
        Class<?> returnType = method.getReturnType();
        if (returnType == void.class || returnType == Void.class) {
            return null;
        }
        if (returnType == String.class) {
            return value;
        }
        // null 对基本类型得到默认值
        return objectMapper.readValue(value == null ? "null" : value,
                objectMapper.constructType(GenericTypeResolver.resolveType(method.getGenericReturnType(), type)));
    }

    private Object handleException(Exception e) throws Exception {
        for (ExceptionInterceptor<?> exceptionInterceptor : ExceptionInterceptor.getExceptionInterceptors()) {
            if (e.getClass().equals(exceptionInterceptor.getExceptionType())) {
                return exceptionInterceptor.handleException(e);
            }
        }
        throw e;
    }
}
