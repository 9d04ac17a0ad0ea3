package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.TokenReq;

/**
 * Login and token lifecycle. token logs in from a request, getToken exchanges a code from auth,
 * silentLogin refreshes with a refresh token, and logout ends the login.
 */
public interface TokenService {
    /**
     * 功能描述:刷新令牌
     *
     * @param token:
     **/
    public void updateToken(Token token);


    /**
     * 功能描述: 用户登录
     *
     * @param tokenReq
     * @return java.lang.String token
     **/
    String token(TokenReq tokenReq);

    /**
     * 功能描述:  静默登录刷新 token
     *
     * @param refreshToken
     **/
    void silentLogin(String refreshToken);

    /**
     * 功能描述: 获取登录用户的token
     *
     * @return com.prinono.updentalpro.pojo.entity.Token
     **/
    Token getTokenEntity();

    /**
     * 功能描述:退出登录
     **/
    void logout();

    /**
     * 功能描述:从auth获取jwt
     *
     * @param code
     * @return java.lang.String
     **/
    String getToken(String code);
}
