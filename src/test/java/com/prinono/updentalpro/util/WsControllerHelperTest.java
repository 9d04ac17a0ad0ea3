package com.prinono.updentalpro.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.pojo.dto.Token;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.websocket.Session;

import org.junit.jupiter.api.Test;

/**
 * 铣床 websocket 的 ?token=: Base64(AES({ET})), 缺失、无法解析或过期时关闭连接
 */
class WsControllerHelperTest {

    /** 与 WebSocketServiceImpl 下发的 token 相同的生成方式 */
    private static String token(int expireAt) {
        Token t = new Token();
        t.setET(expireAt);
        String encrypt = AesUtil.encrypt(JSON.toJSONString(t));
        return Base64.getEncoder().encodeToString(encrypt.getBytes(StandardCharsets.UTF_8));
    }

    /** 返回连接是否被关闭 */
    private static boolean closed(Map<String, List<String>> params) {
        AtomicBoolean closed = new AtomicBoolean();
        Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class[]{Session.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getRequestParameterMap")) {
                        return params;
                    }
                    if (method.getName().equals("close")) {
                        closed.set(true);
                    }
                    return null;
                });
        WsControllerHelper.closeIfTokenException(session);
        return closed.get();
    }

    private static Map<String, List<String>> withToken(String token) {
        return Collections.singletonMap("token", Collections.singletonList(token));
    }

    @Test
    void validTokenKeepsSession() {
        int later = (int) (System.currentTimeMillis() / 1000) + 3600;
        assertFalse(closed(withToken(token(later))));
        // 查询参数解码把 + 变成空格时仍可识别
        assertFalse(closed(withToken(token(later).replace('+', ' '))));
    }

    @Test
    void missingBadOrExpiredTokenClosesSession() {
        assertTrue(closed(Collections.emptyMap()));
        assertTrue(closed(withToken("not-a-token")));
        assertTrue(closed(withToken(Base64.getEncoder().encodeToString("garbage".getBytes(StandardCharsets.UTF_8)))));
        assertTrue(closed(withToken(token((int) (System.currentTimeMillis() / 1000) - 1))));
    }
}
