package com.prinono.updentalpro.frame.httpremote.Interceptor;

import com.prinono.updentalpro.frame.httpremote.config.HeaderEnum;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 远程调用追加请求头
 */
@FunctionalInterface
public interface HeaderInterceptor {

    /**
     * 默认带上已登录的 token, 定时任务等没有请求上下文的调用也能通过鉴权
     */
    List<HeaderInterceptor> HEADER_INTERCEPTORS = new CopyOnWriteArrayList<>(Collections.singletonList(() -> {
        String token = TokenContextHolder.getToken();
        return token == null ? Collections.emptyMap() : Collections.singletonMap(HeaderEnum.token.header, token);
    }));

    static List<HeaderInterceptor> getHeaderInterceptors() {
        return HEADER_INTERCEPTORS;
    }

    Map<String, String> addHeaders();
}
