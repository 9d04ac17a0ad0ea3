package com.prinono.updentalpro.util;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.pojo.dto.Token;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * websocket 连接 token 校验: token = Base64(AES({ET: 过期时间秒}))
 */
public class WsControllerHelper {

    private static final Logger log = LoggerFactory.getLogger(WsControllerHelper.class);

    public static void closeIfTokenException(Session session) {
        if (tokenValid(session)) {
            return;
        }
        try {
            session.close(new CloseReason(CloseReason.CloseCodes.VIOLATED_POLICY, "token invalid"));
        } catch (Exception e) {
            log.error("关闭websocket失败", e);
        }
    }

    private static boolean tokenValid(Session session) {
        List<String> values = session.getRequestParameterMap().get(Token.TOKEN_KEY);
        if (values == null || values.isEmpty() || values.get(0) == null) {
            log.warn("websocket 缺少 token");
            return false;
        }
        try {
            // 参数解码会把 + 变成空格
            byte[] outer = Base64.getDecoder().decode(values.get(0).replace(' ', '+'));
            String json = AesUtil.decrypt(new String(outer, StandardCharsets.UTF_8));
            Token token = json == null ? null : JSON.parseObject(json, Token.class);
            if (token == null || token.getET() == null || token.getET() < System.currentTimeMillis() / 1000) {
                log.warn("websocket token 无效或已过期");
                return false;
            }
            return true;
        } catch (Exception e) {
            log.warn("websocket token 解析失败", e);
            return false;
        }
    }
}
