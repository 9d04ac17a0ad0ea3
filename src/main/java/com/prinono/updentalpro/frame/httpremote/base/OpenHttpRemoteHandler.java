/*
 * Acts as the JDK dynamic-proxy handler that turns calls on an interface annotated with
 * OpenHttpRemoteUrl into HTTP GET or POST requests. invoke resolves a URL prefix and builds a
 * header map from class and method annotations, the current servlet request and registered header
 * interceptors, then hands off to doGet or doPost. Both build the URL through baseUriHandle, which
 * fills path variables, query parameters and per-parameter headers. Both then send through
 * dobaseRequest, which unwraps an R envelope and converts the payload to the method's generic
 * return type with one Jackson mapper. Exceptions thrown inside invoke go to exception
 * interceptors matched by exact class.
 */
package com.prinono.updentalpro.frame.httpremote.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.anwen.mongo.toolkit.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.httpremote.Interceptor.ExceptionInterceptor;
import com.prinono.updentalpro.frame.httpremote.Interceptor.HeaderInterceptor;
import com.prinono.updentalpro.frame.httpremote.annotation.ExcludeRequestHeaders;
import com.prinono.updentalpro.frame.httpremote.annotation.OpenHttpRemoteUrl;
import com.prinono.updentalpro.frame.httpremote.annotation.UseRequestHeaders;
import com.prinono.updentalpro.frame.httpremote.config.HeaderEnum;
import com.prinono.updentalpro.util.HttpClientUtil;
import com.prinono.updentalpro.util.SpringContextHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.GenericTypeResolver;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @Description: 远程调用拦截
 */
public class OpenHttpRemoteHandler<T> implements InvocationHandler {
    private static final Logger log = LoggerFactory.getLogger(OpenHttpRemoteHandler.class);
    private Class<T> type;

    /**
     * Jackson mapper shared by every response conversion on this handler, configured once in the
     * constructor.
     */
    private ObjectMapper objectMapper;

    public OpenHttpRemoteHandler(Class<T> type) {
        this.type = type;
        objectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so responses carrying extra fields still bind to
        // the return type instead of failing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            Class<?> declaringClass;
            OpenHttpRemoteUrl annotation;
            // Methods declared by Object, and methods of interfaces without OpenHttpRemoteUrl, are
            // reflectively invoked on this handler itself instead of being sent over HTTP.
            if (Object.class.equals(declaringClass = method.getDeclaringClass()) || null == (annotation = declaringClass.getAnnotation(OpenHttpRemoteUrl.class))) {
                return method.invoke(this, args);
            }
            // A blank class-level value falls back to the config.network property read from the
            // Spring environment.
            String prefix = StringUtils.isBlank(annotation.value()) ? getParam() : annotation.value();
            String[] headers = annotation.headers();
            // Exclusions from the class and the method are merged into one set, while inclusions
            // come from the method only.
            Set<String> excluedeHeaders = new HashSet<>();
            Set<String> useHeaders = new HashSet<>();
            ExcludeRequestHeaders classExcludeRequestHeaders = declaringClass.getAnnotation(ExcludeRequestHeaders.class);
            if (null != classExcludeRequestHeaders) {
                excluedeHeaders.addAll(Arrays.asList(classExcludeRequestHeaders.value()));
            }
            ExcludeRequestHeaders methodExcludeRequestHeaders = method.getAnnotation(ExcludeRequestHeaders.class);
            if (null != methodExcludeRequestHeaders) {
                excluedeHeaders.addAll(Arrays.asList(methodExcludeRequestHeaders.value()));
            }
            UseRequestHeaders useRequestHeaders = method.getAnnotation(UseRequestHeaders.class);
            if (null != useRequestHeaders) {
                useHeaders.addAll(Arrays.asList(useRequestHeaders.value()));
            }
            Map<String, String> headerMap = new HashMap<>();
            // Headers are gathered before the method-level prefix override, with true so
            // request-copied and interceptor headers are included.
            handleHeaders(headers, excluedeHeaders, useHeaders, headerMap, true);
            OpenHttpRemoteUrl methodHttpRemoteUrlAnnotation = method.getAnnotation(OpenHttpRemoteUrl.class);
            // A method-level OpenHttpRemoteUrl replaces the prefix outright even when its value is
            // blank, in which case baseUriHandle uses the mapping path alone.
            if (methodHttpRemoteUrlAnnotation != null) {
                prefix = methodHttpRemoteUrlAnnotation.value();
            }
            // GetMapping is checked before PostMapping, so a method carrying both is sent as GET,
            // and a method with neither falls through to return null.
            if (null != method.getAnnotation(GetMapping.class)) {
                return doGet(method, args, prefix, headerMap);
            }
            if (null != method.getAnnotation(PostMapping.class)) {
                return doPost(method, args, prefix, headerMap);
            }
        } catch (Exception e) {
            // Any exception from the steps above, including business errors raised while sending,
            // is offered to exception interceptors, and unmatched ones are rethrown unchanged.
            return handleException(e);
        }

        return null;
    }

    private String getParam() {
        return SpringContextHolder.getProperty("config.network");
    }

    /**
     * The body is the argument whose parameter carries RequestBody, serialized with fastjson; if
     * several parameters carry it the last one wins, and with none the body stays null.
     */
    private Object doPost(Method method, Object[] args, String prefix, Map<String, String> headerMap) throws JsonProcessingException {
        PostMapping postMapping = method.getAnnotation(PostMapping.class);
        String url = baseUriHandle(method, args, prefix, headerMap, postMapping.value(), postMapping.headers());
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Object body = null;
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (int j = 0; j < parameterAnnotations[i].length; j++) {
                Annotation annotation = parameterAnnotations[i][j];
                if (RequestBody.class.equals(annotation.annotationType())) {
                    body = args[i];
                }
            }
        }
        // Copied into an effectively final local so the lambda below can capture it.
        Object finalBody = body;
        return dobaseRequest(method, headerMap, url, (u, h) -> {
            try {
                return HttpClientUtil.httpPost(u, JSON.toJSONString(finalBody), h);
            } catch (IOException e) {
                // Network I/O failures become a business exception carrying the
                // no-internet-connection state code and message.
                throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getCode(), StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getMsg());
            }
        });
    }

    /**
     * A GET carries no body, so arguments reach the server only through the URL and headers built
     * by baseUriHandle.
     */
    private Object doGet(Method method, Object[] args, String prefix, Map<String, String> headerMap) throws JsonProcessingException {
        GetMapping getMapping = method.getAnnotation(GetMapping.class);
        String url = baseUriHandle(method, args, prefix, headerMap, getMapping.value(), getMapping.headers());
        return dobaseRequest(method, headerMap, url, (u, h) -> {
            try {
                return HttpClientUtil.httpGet(u, h);
            } catch (IOException e) {
                throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getCode(), StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION.getMsg());
            }
        });
    }

    /**
     * Runs the request through the supplied function, then treats the response text as an R
     * envelope when fastjson can read it as one.
     */
    @Nullable
    private Object dobaseRequest(Method method, Map<String, String> headerMap, String url, BiFunction<String, Map<String, String>, String> biFunction) throws JsonProcessingException {
        String reponseBody = biFunction.apply(url, headerMap);
        String object = reponseBody;
        try {
            R<String> r = JSON.parseObject(reponseBody, new TypeReference<R<String>>() {
            });
            if (r == null) {
                return null;
            }
            // Codes other than 200 and 0 are raised as remote business errors; 200 unwraps the
            // data field, while 0 keeps the whole response body as the payload. Example: code 500
            // with msg x throws with 500 and x, and code 200 with data [1] yields the text [1].
            if (r.getCode() != 200 && r.getCode() != 0) {
                throw new BusinessRuntimeException(r.getCode(), r.getMsg());
            }
            if (r.getCode() != 0) {
                object = r.getData();
            }
        } catch (Exception e) {
            // Business errors are rethrown with the same code and message; any other failure, such
            // as a body fastjson cannot read as an R, leaves the raw body as the payload.
            if (e instanceof BusinessRuntimeException) {
                throw new BusinessRuntimeException(((BusinessRuntimeException) e).getCode(), ((BusinessRuntimeException) e).getMsg());
            }
            object = reponseBody;
        }
        // A 200 envelope with null data returns null here without reaching Jackson.
        if (object == null) {
            return null;
        }
        Type genericReturnType = method.getGenericReturnType();
        Class<?> returnType = method.getReturnType();
        // String return types get the payload text untouched, skipping Jackson.
        if (returnType == String.class) {
            return object;
        }
        if (genericReturnType instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.ParameterizedType parameterizedType = (java.lang.reflect.ParameterizedType) genericReturnType;
            // Collections are resolved as one whole generic type, e.g. List<Foo> becomes a Jackson
            // collection type of Foo.
            if (Collection.class.isAssignableFrom(returnType)) {
                return objectMapper.readValue(object, getJavaType(genericReturnType, method.getDeclaringClass()));
            } else if (Map.class.isAssignableFrom(returnType)) {
                JavaType[] javaTypes = new JavaType[parameterizedType.getActualTypeArguments().length];
                for (int i = 0; i < parameterizedType.getActualTypeArguments().length; i++) {
                    javaTypes[i] = getJavaType(parameterizedType.getActualTypeArguments()[i], method.getDeclaringClass());
                }
                return objectMapper.readValue(object, objectMapper.getTypeFactory().constructParametricType(Map.class, javaTypes));
            } else {
                return objectMapper.readValue(object, getJavaType(genericReturnType, method.getDeclaringClass()));
            }
        }
        // Non-generic return types bind directly to the erased class.
        return objectMapper.readValue(object, returnType);
    }

    /**
     * Builds the URL from the prefix and the mapping path, adds the mapping's fixed headers, then
     * walks the parameters so each RequestParam, PathVariable or RequestHeader annotation feeds
     * the query string, the path or the header map.
     */
    private String baseUriHandle(Method method, Object[] args, String prefix, Map<String, String> headerMap, String[] values, String[] headers) {
        // Only values[0] is used later, so a mapping must declare at least one path.
        if (org.bouncycastle.util.Arrays.isNullOrEmpty(values)) {
            throw new RuntimeException("No accessible path!");
        }
        // A slash is inserted only when the path lacks one: prefix p with path users gives
        // p/users, and with /users also gives p/users; a blank prefix leaves the path as is.
        String url = StringUtils.isNotBlank(prefix) ? prefix + (values[0].startsWith("/") ? values[0] : ("/" + values[0])) : values[0];
        // false skips request-copied and interceptor headers, so only the mapping's name=value
        // pairs are added, overriding same-named entries from invoke.
        handleHeaders(headers, headerMap, false);
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        java.lang.reflect.Parameter[] parameters = method.getParameters();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (int j = 0; j < parameterAnnotations[i].length; j++) {
                Annotation annotation = parameterAnnotations[i][j];
                if (RequestParam.class.equals(annotation.annotationType())) {
                    RequestParam requestParam = (RequestParam) annotation;
                    // Without an explicit name the reflective parameter name is used, which is the
                    // source name only when parameter names are kept at compile time, otherwise
                    // arg0, arg1 and so on.
                    String paramName = StringUtils.isNotBlank(requestParam.value()) ? requestParam.value() : parameters[i].getName();
                    // Null arguments are left out of the query string entirely.
                    if (args[i] == null) {
                        continue;
                    }
                    // An ampersand precedes every pair but the first; names and values are both
                    // URL-encoded, e.g. name a b with value 1&2 appends a+b=1%262.
                    if (StringUtils.isNotBlank(stringBuilder.toString())) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(encodeQueryValue(paramName)).append("=").append(encodeQueryValue(String.valueOf(args[i])));
                }
                if (PathVariable.class.equals(annotation.annotationType())) {
                    PathVariable pathVariable = (PathVariable) annotation;
                    // Path variables take their name from value() only, with no fallback to the
                    // parameter name.
                    String paramName = pathVariable.value();
                    // Every {name} placeholder is replaced by the argument's text without URL
                    // encoding; a null argument becomes the text null.
                    url = url.replaceAll("\\{" + paramName + "}", String.valueOf(args[i]));
                }
                if (RequestHeader.class.equals(annotation.annotationType())) {
                    RequestHeader requestHeader = (RequestHeader) annotation;
                    // Per-parameter headers are written last and override earlier entries with the
                    // same name.
                    headerMap.put(StringUtils.isNotBlank(requestHeader.value()) ? requestHeader.value() : parameters[i].getName(), String.valueOf(args[i]));
                }
            }
        }
        String params = stringBuilder.toString();
        // The query string is appended after path substitution, and only when non-empty.
        url = StringUtils.isNotBlank(params) ? url + "?" + params : url;
        return url;
    }

    /**
     * With isRequest false only the static name=value pairs are added; the null exclusion and
     * inclusion sets are checked for null in the full overload.
     */
    private void handleHeaders(String[] headers, Map<String, String> headerMap, Boolean isRequest) {
        handleHeaders(headers, null, null, headerMap, isRequest);
    }

    /**
     * Layers headers in order, later writes winning: fixed name=value pairs, then HeaderEnum
     * headers copied from the current servlet request, then interceptor headers, then explicitly
     * used request headers.
     */
    private void handleHeaders(String[] headers, Set<String> excludeHeaders, Set<String> useHeaders, Map<String, String> headerMap, Boolean isRequest) {
        if (!org.bouncycastle.util.Arrays.isNullOrEmpty(headers)) {
            for (String header : headers) {
                // Each entry splits on every equals sign and only the first two parts are kept, so
                // a=b=c maps a to b.
                String[] split = header.split("=");
                headerMap.put(split[0], split[1]);
            }
        }
        RequestAttributes requestAttributes;
        // Request attributes exist only on a thread bound to an incoming servlet request, so
        // elsewhere the HeaderEnum copying is skipped.
        if (isRequest && null != (requestAttributes = RequestContextHolder.getRequestAttributes())) {
            ServletRequestAttributes attributes = (ServletRequestAttributes) requestAttributes;
            HttpServletRequest request = attributes.getRequest();
            for (HeaderEnum headerEnum : HeaderEnum.values()) {
                if (null != excludeHeaders && excludeHeaders.contains(headerEnum.header)) {
                    continue;
                }
                // A blank or absent header falls back to a fixed default for source, subsystemid
                // and tenantid, while other HeaderEnum headers are omitted.
                if (StringUtils.isNotBlank(request.getHeader(headerEnum.header))) {
                    headerMap.put(headerEnum.header, request.getHeader(headerEnum.header));
                } else if (headerEnum.header.equals(HeaderEnum.source.header)) {
                    headerMap.put(HeaderEnum.source.header, "PC:CHAIR");
                } else if (headerEnum.header.equals(HeaderEnum.subsystemid.header)) {
                    headerMap.put(HeaderEnum.subsystemid.header, "2");
                } else if (headerEnum.header.equals(HeaderEnum.tenantid.header)) {
                    headerMap.put(HeaderEnum.tenantid.header, "1000");
                }
            }
        }
        if (isRequest) {
            // Interceptor headers skip excluded names but override anything copied from the
            // request.
            for (HeaderInterceptor headerInterceptor : HeaderInterceptor.getHeaderInterceptors()) {
                Map<String, String> stringStringMap = headerInterceptor.addHeaders();
                for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
                    if (null != excludeHeaders && excludeHeaders.contains(entry.getKey())) {
                        continue;
                    }
                    headerMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        RequestAttributes requestAttributes1;
        // Headers named in UseRequestHeaders are copied even when excluded, and an absent one is
        // stored with a null value.
        if (isRequest && null != (requestAttributes1 = RequestContextHolder.getRequestAttributes()) && !CollectionUtils.isEmpty(useHeaders)) {
            ServletRequestAttributes attributes = (ServletRequestAttributes) requestAttributes1;
            HttpServletRequest request = attributes.getRequest();
            for (String useHeader : useHeaders) {
                headerMap.put(useHeader, request.getHeader(useHeader));
            }
        }
    }

    /**
     * Encodes form-style with UTF-8, so spaces become plus signs; UTF-8 is always supported, so
     * the checked exception is only wrapped.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resolves type variables against contextClass before building the Jackson type, so a generic
     * declared in a parent interface maps to its concrete binding.
     */
    protected JavaType getJavaType(Type type, @org.springframework.lang.Nullable Class<?> contextClass) {
        return objectMapper.constructType(GenericTypeResolver.resolveType(type, contextClass));
    }

    /**
     * The first interceptor whose declared type equals the exception's exact class handles it, so
     * subclasses do not match, and its result becomes the proxied method's return value.
     */
    private Object handleException(Exception e) throws Exception {
        List<ExceptionInterceptor<?>> exceptionInterceptors = (List<ExceptionInterceptor<?>>) (List) ExceptionInterceptor.getExceptionInterceptors();
        for (ExceptionInterceptor<?> exceptionInterceptor : exceptionInterceptors) {
            if (exceptionInterceptor.getExceptionType() != null && exceptionInterceptor.getExceptionType().equals(e.getClass())) {
                return exceptionInterceptor.handleException(e);
            }
        }

        throw e;
    }
}
