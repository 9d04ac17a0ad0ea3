package com.prinono.updentalpro.frame.interceptor;

import com.prinono.updentalpro.pojo.entity.Token;

import java.util.Optional;

/**
 * 当前登录信息, 登录/刷新token时写入, 全局共享(本地服务只有一个登录账号)
 */
public class TokenContextHolder {

    private static volatile Token token;

    public static void setMessage(Token message) {
        token = message;
    }

    public static void clear() {
        token = null;
    }

    public static String getToken() {
        return Optional.ofNullable(token).map(Token::getToken).orElse(null);
    }

    public static Long getCompanyId() {
        return Optional.ofNullable(token).map(Token::getCompanyInformationDto)
                .map(c -> c.getCompanyId()).orElse(null);
    }

    public static Long getUserId() {
        return Optional.ofNullable(token).map(Token::getPersonalInformationDto)
                .map(p -> p.getUserId()).orElse(null);
    }

    public static Long getStaffId() {
        return Optional.ofNullable(token).map(Token::getPersonalInformationDto)
                .map(p -> p.getStaffId()).orElse(null);
    }
}
