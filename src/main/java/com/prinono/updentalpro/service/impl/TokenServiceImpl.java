/*
 * Establishes and tears down the single locally stored login session. Three entry points (password
 * login, silent login, and login with an existing token) follow the same path: fetch the user and
 * login info from the remote service, run the post-registration setup when no login info comes
 * back, load company and staff details, merge them into a Token entity, replace the stored token
 * through updateToken, and put it in TokenContextHolder. Each then refreshes permission points for
 * the request's Accept-Language. logout reverses this by clearing the context, the stored tokens,
 * the permission points and the permission-refresh task records, then notifying the web client.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.conditions.update.UpdateChainWrapper;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.frame.lock.GlobalLock;
import com.prinono.updentalpro.pojo.dto.PersonalInformationDto;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.dto.http.CompanyInformationDto;
import com.prinono.updentalpro.pojo.dto.http.LoginInfoDto;
import com.prinono.updentalpro.pojo.dto.http.RegisterInitReq;
import com.prinono.updentalpro.pojo.dto.http.StaffDto;
import com.prinono.updentalpro.pojo.dto.http.TokenDto;
import com.prinono.updentalpro.pojo.dto.http.TokenReqDto;
import com.prinono.updentalpro.pojo.dto.http.UserDto;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.TokenReq;
import com.prinono.updentalpro.pojo.response.RegisterResp;
import com.prinono.updentalpro.repository.TaskRecordRepository;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.ProductAuthService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.StrUtils;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class TokenServiceImpl implements TokenService {
    private static final Logger log = LoggerFactory.getLogger(TokenServiceImpl.class);

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private TokenRepository tokenRepository;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private ProductAuthService productAuthService;

    @Autowired
    private TaskRecordRepository taskRecordRepository;

    @Autowired
    private HttpServletRequest httpServletRequest;

    /**
     * Removes with an empty condition wrapper, which does not narrow the delete to any particular
     * token, before saving the new one; getTokenEntity relies on this by taking the first listed
     * record as the current session.
     */
    @Override
    public void updateToken(Token token) {
        tokenRepository.remove(new UpdateChainWrapper<>());
        tokenRepository.save(token);
    }

    /**
     * Password login: the request is copied to the remote token request with its account as
     * username, and the returned access token drives every later remote call. Unlike the other two
     * login paths, it records the account type from the request and the expiry and issue times
     * read from the token, and it sends no web push.
     */
    @Override
    public String token(TokenReq tokenReq) {
        // Read before any remote call; a missing header yields null, which is passed on unchanged
        // to updatePermissionPoints.
        String language = httpServletRequest.getHeader("Accept-Language");

        TokenDto tokenDto = httpRemoteUrlService.token(BeanCopierUtil.copy(tokenReq, TokenReqDto.class).setUsername(tokenReq.getAccount()));
        String token = tokenDto.getAccessToken();
        UserDto user = httpRemoteUrlService.getMyBaseUser(token);
        LoginInfoDto loginInfoDto = httpRemoteUrlService.getLoginInfo(token);
        // When the remote service returns no login info, the post-registration setup is run with
        // the login credentials, and the company and staff ids it returns are used instead of the
        // login info's.
        if (ObjectUtils.isEmpty(loginInfoDto)) {
            RegisterResp registerResp = httpRemoteUrlService.initSomethingAfterRegister(
                    new RegisterInitReq().setAccount(tokenReq.getAccount()).setPassword(tokenReq.getPassword()).
                            setAccountType(tokenReq.getAccountType()).setUserId(user.getId())
            );
            loginInfoDto = new LoginInfoDto().setCompanyId(registerResp.getCompanyId())
                    .setStaffId(registerResp.getStaffId())
                    .setUserId(user.getId());
        }
        PublicCompanyDto company = httpRemoteUrlService.getCompany(loginInfoDto.getCompanyId());

        StaffDto staff = httpRemoteUrlService.getStaffDetailV2(loginInfoDto.getStaffId(), token);


        // Staff fields are copied first, then identity fields are overwritten explicitly: name,
        // avatar and nickname come from the user record rather than the staff record, and gender
        // is always set to 0.
        PersonalInformationDto informationDto = new PersonalInformationDto();
        BeanCopierUtil.copy(staff, informationDto);
        informationDto.setStaffId(staff.getId());
        informationDto.setUserId(user.getId());
        informationDto.setAvatar(user.getAvatar());
        informationDto.setName(user.getName());
        informationDto.setGender(0);
        informationDto.setNickName(user.getNickName());
        informationDto.setAreaCode(staff.getAreaCode());
        informationDto.setPhone(staff.getPhone());
        informationDto.setEmail(staff.getEmail());

        Token tokenEntity = new Token();
        tokenEntity.setToken(token);
        tokenEntity.setCompanyInformationDto(new CompanyInformationDto().setCompanyId(company.getId()).setCompanyName(company.getName()));
        tokenEntity.setPersonalInformationDto(informationDto);
        tokenEntity.setAccountType(tokenReq.getAccountType());
        // Expiry and issue times are derived from the access token itself through StrUtils, not
        // from a separate response field.
        tokenEntity.setExpireTime(StrUtils.expTime(token));
        tokenEntity.setRequestTime(StrUtils.iatTime(token));

        // The stored token is replaced before it goes into the context holder, so both hold the
        // same entity when permissions are refreshed below.
        updateToken(tokenEntity);
        TokenContextHolder.setMessage(tokenEntity);
        // Releases the global auth read lock and then the write lock, which the log text says
        // prevents a deadlock on login. Any exception thrown by either unlock is swallowed, so
        // login continues whether or not a release succeeded.
        try {
            GlobalLock.getAuthLock().readLock().unlock();
            log.info("登录操作对读锁进行释放,否则可能导致此处死锁");
        } catch (Exception e) {

        }

        try {
            GlobalLock.getAuthLock().writeLock().unlock();
            log.info("登录操作对写锁进行释放,否则可能导致此处死锁");
        } catch (Exception e) {

        }

        // Runs only after both release attempts.
        productAuthService.updatePermissionPoints(language);

        return token;
    }

    /**
     * Logs in with a token the caller already has. Unlike token(), the post-registration setup
     * gets only the user id and no expiry or issue time is stored; after permissions are
     * refreshed, the new session is pushed to the web client.
     */
    @Override
    public void silentLogin(String token) {
        String language = httpServletRequest.getHeader("Accept-Language");

        log.info("静默登录");
        UserDto user = httpRemoteUrlService.getMyBaseUser(token);
        LoginInfoDto loginInfoDto = httpRemoteUrlService.getLoginInfo(token);
        if (ObjectUtils.isEmpty(loginInfoDto)) {
            RegisterResp registerResp = httpRemoteUrlService.initSomethingAfterRegister(
                    new RegisterInitReq().setUserId(user.getId()
                    ));
            loginInfoDto = new LoginInfoDto().setCompanyId(registerResp.getCompanyId())
                    .setStaffId(registerResp.getStaffId())
                    .setUserId(user.getId());
        }
        PublicCompanyDto company = httpRemoteUrlService.getCompany(loginInfoDto.getCompanyId());

        StaffDto staff = httpRemoteUrlService.getStaffDetailV2(loginInfoDto.getStaffId(), token);


        PersonalInformationDto informationDto = new PersonalInformationDto();
        BeanCopierUtil.copy(staff, informationDto);
        informationDto.setStaffId(staff.getId());
        informationDto.setUserId(user.getId());
        informationDto.setAvatar(user.getAvatar());
        informationDto.setName(user.getName());
        informationDto.setGender(0);
        informationDto.setNickName(user.getNickName());
        informationDto.setAreaCode(staff.getAreaCode());
        informationDto.setPhone(staff.getPhone());
        informationDto.setEmail(staff.getEmail());

        Token tokenEntity = new Token();
        tokenEntity.setToken(token);
        tokenEntity.setCompanyInformationDto(new CompanyInformationDto().setCompanyId(company.getId()).setCompanyName(company.getName()));
        tokenEntity.setPersonalInformationDto(informationDto);
        // no phone number means an e-mail account
        tokenEntity.setAccountType(StringUtils.isBlank(informationDto.getPhone()) ? 2 : 1);

        updateToken(tokenEntity);
        TokenContextHolder.setMessage(tokenEntity);

        productAuthService.updatePermissionPoints(language);

        // The push follows the permission refresh here, whereas getToken pushes first.
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.USER_LOGIN_FOR_TOKEN.type, tokenEntity);
    }

    /**
     * Returns the first stored token; with none stored it throws a business exception carrying
     * THERE_ARE_CURRENTLY_NO_TOKENS_AVAILABLE.
     */
    @Override
    public Token getTokenEntity() {
        return tokenRepository.list().stream().findFirst().orElseThrow(() -> new BusinessRuntimeException(StateCodeEnum.THERE_ARE_CURRENTLY_NO_TOKENS_AVAILABLE));
    }

    /**
     * Clears the thread context first, then the stored tokens and permission points, and deletes
     * task records of type refreshPermission; the web client is told with a user_login_out push
     * carrying no payload.
     */
    @Override
    public void logout() {
        TokenContextHolder.clear();
        tokenRepository.remove(new UpdateChainWrapper<>());
        productAuthService.deletePermissionPoints();

        taskRecordRepository.deleteByTaskType("refreshPermission");

        sockPushForWebService.pushWeb("user_login_out", null);
    }

    /**
     * Builds the same session as silentLogin but sets no account type, and sends the web push
     * before permission points are refreshed; returns the token it was given.
     */
    @Override
    public String getToken(String token) {
        String language = httpServletRequest.getHeader("Accept-Language");

        UserDto user = httpRemoteUrlService.getMyBaseUser(token);
        LoginInfoDto loginInfoDto = httpRemoteUrlService.getLoginInfo(token);
        if (ObjectUtils.isEmpty(loginInfoDto)) {
            RegisterResp registerResp = httpRemoteUrlService.initSomethingAfterRegister(
                    new RegisterInitReq().setUserId(user.getId()
                    ));
            loginInfoDto = new LoginInfoDto().setCompanyId(registerResp.getCompanyId())
                    .setStaffId(registerResp.getStaffId())
                    .setUserId(user.getId());
        }
        PublicCompanyDto company = httpRemoteUrlService.getCompany(loginInfoDto.getCompanyId());

        StaffDto staff = httpRemoteUrlService.getStaffDetailV2(loginInfoDto.getStaffId(), token);
        PersonalInformationDto informationDto = new PersonalInformationDto();
        BeanCopierUtil.copy(staff, informationDto);
        informationDto.setStaffId(staff.getId());
        informationDto.setUserId(user.getId());
        informationDto.setAvatar(user.getAvatar());
        informationDto.setName(user.getName());
        informationDto.setGender(0);
        informationDto.setNickName(user.getNickName());
        informationDto.setAreaCode(staff.getAreaCode());
        informationDto.setPhone(staff.getPhone());
        informationDto.setEmail(staff.getEmail());

        Token tokenEntity = new Token();
        tokenEntity.setToken(token);
        tokenEntity.setCompanyInformationDto(new CompanyInformationDto().setCompanyId(company.getId()).setCompanyName(company.getName()));
        tokenEntity.setPersonalInformationDto(informationDto);

        updateToken(tokenEntity);
        TokenContextHolder.setMessage(tokenEntity);

        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.USER_LOGIN_FOR_TOKEN.type, tokenEntity);

        productAuthService.updatePermissionPoints(language);
        return token;
    }
}
