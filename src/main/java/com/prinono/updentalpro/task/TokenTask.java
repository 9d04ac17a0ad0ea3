/*
 * Runs a daily check of the token from tokenRepository.getOne() and either refreshes it or ends
 * the session. updateToken calls refreshToken when the current time is past the request time and
 * near the expiry. refreshToken gets a new access token from HttpRemoteUrlService and passes it to
 * TokenService, the registry, TokenContextHolder and the web socket push. The static
 * tokenRefreshing flag is raised during that update, so other threads can wait for it in
 * waitTokenRefresh.
 */
package com.prinono.updentalpro.task;

import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.http.TokenDto;
import com.prinono.updentalpro.pojo.dto.http.TokenReqDto;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.NetService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.LocalCacheUtil;
import com.prinono.updentalpro.util.RegistryUtil2;
import com.prinono.updentalpro.util.StrUtils;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class TokenTask {
    private static final Logger log = LoggerFactory.getLogger(TokenTask.class);

    @Autowired
    private TokenRepository tokenRepository;
    @Autowired
    private TokenService tokenService;
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private SockPushForWebService sockPushForWebService;
    @Autowired
    private NetService netService;

    /**
     * Static and volatile, so a change made by refreshToken is seen by every thread polling in
     * waitTokenRefresh.
     */
    private static volatile boolean tokenRefreshing = false;

    //确认token刷新完了再执行别的线程
    public static void waitTokenRefresh()
    {
        long now = System.currentTimeMillis();
        // Checks every ten seconds, so a caller may wait up to ten more seconds after the flag
        // clears; an interrupt is rethrown as RuntimeException.
        while(tokenRefreshing)
        {
            try
            {
                Thread.sleep(10*1000);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    @Scheduled(fixedRate = 1, timeUnit = TimeUnit.DAYS)
    public void updateToken(){
        Token token = tokenRepository.getOne();
        if(Objects.isNull(token) || StringUtils.isBlank(token.getToken()) || Objects.isNull(token.getExpireTime()) || Objects.isNull(token.getRequestTime())){
            return;
        }
        long nowTime = DateUtil.getNowTime();
        //如果现在时间大于请求时间
        if(nowTime > token.getRequestTime()){
            //过期时间和现在时间差值小于3天 进行刷新
            if(Math.abs(nowTime - token.getExpireTime()) < 24*60*60*3){
                // Math.abs makes the window two-sided against 259200, three days counted in
                // seconds: an expiry 100000 ahead of or behind the current time triggers a
                // refresh, while one 300000 away does not.
                refreshToken(token);
            }
        }
        else
        {
            // Reached when the request time is equal to or later than the current time.
            log.info("token刷新异常，推出登陆,请求时间{},过期时间{},当前时间{}",token.getRequestTime(),token.getExpireTime(),nowTime);
            Boolean isOnline = netService.judgeInternet();

            // A null from judgeInternet counts as offline, which skips the cache check and goes
            // straight to logout.
            if (isOnline != null && isOnline)
            {
                boolean checkPass =LocalCacheUtil.doCheck();
                if(checkPass)
                {
                    log.info("注册表校验通过，不继续请求 return");
                    return;
                }
                log.info("注册表校验失败，继续执行");
            }
            tokenService.logout();
            // Removes the same registry value that refreshToken writes the new access token to.
            RegistryUtil2.deleteRegistryValue("Software\\LGINF\\Latest", "T");
        }
    }


    private void refreshToken(Token token){
        try
        {
            TokenReqDto tokenReqDto = new TokenReqDto();
            tokenReqDto.setGrantType("refresh");
            tokenReqDto.setRefreshToken(token.getToken());
            TokenDto tokenDto = httpRemoteUrlService.token(tokenReqDto);

            // Raised only after the remote call returns, so waiters block during the local
            // updates, not the request; the finally block lowers it even when a later step throws.
            tokenRefreshing = true;

            Token tokenEntity = new Token();
            tokenEntity.setToken(tokenDto.getAccessToken());
            tokenEntity.setCompanyInformationDto(token.getCompanyInformationDto());
            tokenEntity.setPersonalInformationDto(token.getPersonalInformationDto());
            tokenEntity.setAccountType(token.getAccountType());
            // Both times come from the new access token via StrUtils, while company, personal and
            // account-type data are copied from the old token.
            tokenEntity.setExpireTime(StrUtils.expTime(tokenDto.getAccessToken()));
            tokenEntity.setRequestTime(StrUtils.iatTime(tokenDto.getAccessToken()));
            tokenService.updateToken(tokenEntity);
            RegistryUtil2.updateRegistryValue("Software\\LGINF\\Latest", "T", tokenDto.getAccessToken());
            TokenContextHolder.setMessage(tokenEntity);
            sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.USER_LOGIN_FOR_TOKEN.type,tokenEntity);
        }
        finally
        {
            tokenRefreshing = false;
        }
    }

}
