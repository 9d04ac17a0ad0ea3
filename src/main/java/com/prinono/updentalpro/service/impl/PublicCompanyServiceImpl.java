/*
 * Updates the current user's company, staff and profile data on remote services, then mirrors the
 * results into the locally stored token. For company and avatar changes it also pushes the updated
 * token to web clients over the socket service. The company update writes remotely first, then
 * re-reads company, staff and base user so that the token holds the values as stored remotely
 * rather than those sent in the request. Avatar changes and account binding patch the stored token
 * directly.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.PersonalInformationDto;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.dto.PublicUserBaseInfoDto;
import com.prinono.updentalpro.pojo.dto.http.AccountBingdingReq;
import com.prinono.updentalpro.pojo.dto.http.CompanyInformationDto;
import com.prinono.updentalpro.pojo.dto.http.DrSaasCompanyinfoDto;
import com.prinono.updentalpro.pojo.dto.http.StaffDto;
import com.prinono.updentalpro.pojo.dto.http.UpdateStaffReqDto;
import com.prinono.updentalpro.pojo.dto.http.UserDto;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.request.UpdateAvatarReq;
import com.prinono.updentalpro.pojo.request.UpdateCompanyReq;
import com.prinono.updentalpro.repository.TokenRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.PublicCompanyService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PublicCompanyServiceImpl implements PublicCompanyService {

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private TokenService tokenService;
    @Autowired
    private SockPushForWebService sockPushForWebService;
    @Autowired
    private TokenRepository tokenRepository;


    /**
     * 更新本地和远程用户信息
     */
    @Override
    public Boolean update(UpdateCompanyReq updateCompanyReq) {
        // Company, user and staff ids come from TokenContextHolder for the current request, not
        // from the request body; the result of this company update is what the method returns.
        Boolean update = httpRemoteUrlService.cpmpanyUpdate(new DrSaasCompanyinfoDto()
                .setCompanyName(updateCompanyReq.getCompanyName())
                .setCompanyId(TokenContextHolder.getCompanyId())
                .setUserId(TokenContextHolder.getUserId()).setContactEmail(updateCompanyReq.getEmail()).setContactPhone(updateCompanyReq.getPhone()));

        // The staff record gets the same phone and email that were just sent as the company
        // contact.
        httpRemoteUrlService.updateStaffInfoV2(new UpdateStaffReqDto().setId(TokenContextHolder.getStaffId())
                .setPhone(updateCompanyReq.getPhone()).setEmail(updateCompanyReq.getEmail())
                .setName(updateCompanyReq.getUserName())
                .setAreaCode(updateCompanyReq.getAreaCode()));


        // Company and staff are read back after the writes, so the token receives the values as
        // stored remotely.
        PublicCompanyDto company = httpRemoteUrlService.getCompany(TokenContextHolder.getCompanyId());
        StaffDto staff = httpRemoteUrlService.getStaffDetailV2(TokenContextHolder.getStaffId(), TokenContextHolder.getToken());


        PublicUserBaseInfoDto publicUserBaseInfoDto = new PublicUserBaseInfoDto();
        publicUserBaseInfoDto.setId(TokenContextHolder.getUserId());
        publicUserBaseInfoDto.setName(updateCompanyReq.getUserName());
        //修改名字
        httpRemoteUrlService.updateBaseUser(publicUserBaseInfoDto);
        //获取个人信息
        UserDto user = httpRemoteUrlService.getMyBaseUser(TokenContextHolder.getToken());

        PersonalInformationDto informationDto = new PersonalInformationDto();
        // Copies matching staff properties first; the sets below then override them with ids,
        // name, avatar and nickname from the base user, with gender fixed at 0.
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

        // Only the company id and name go into a fresh company part; the rest comes from the
        // current token entity.
        Token updatedToken = tokenService.getTokenEntity().setCompanyInformationDto(
                        new CompanyInformationDto().setCompanyId(company.getId()).setCompanyName(company.getName()))
                .setPersonalInformationDto(informationDto);
        tokenService.updateToken(updatedToken);

        // Web clients receive the whole updated token.
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.company_update.type, updatedToken);

        return update;
    }

    /**
     * 更新头像
     */
    @Override
    public Boolean updateAvatar(UpdateAvatarReq updateAvatarReq) {
        // The remote update carries only the id and the avatar; other base-user fields are left
        // unset in the request.
        PublicUserBaseInfoDto publicUserBaseInfoDto = new PublicUserBaseInfoDto();
        publicUserBaseInfoDto.setId(TokenContextHolder.getUserId());
        publicUserBaseInfoDto.setAvatar(updateAvatarReq.getAvatar());
        httpRemoteUrlService.updateBaseUser(publicUserBaseInfoDto);

        // Requires a stored token with personal information; its avatar is changed in place before
        // the token is saved and pushed.
        Token token = tokenRepository.getOne();
        token.getPersonalInformationDto().setAvatar(updateAvatarReq.getAvatar());
        tokenService.updateToken(token);


        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.company_update.type, token);
        return true;
    }


    /**
     * 账户绑定
     */
    @Override
    public Boolean accountBingding(AccountBingdingReq accountBingdingReq) {

        // The token is read before the remote bind, so its account type reflects the login in use.
        Token token = tokenRepository.getOne();
        Boolean bool = httpRemoteUrlService.accountBingding(accountBingdingReq);
        // A false remote result changes nothing locally and returns false.
        if (bool) {

            //绑定类型与当前登录类型相同时通知重新登录
            if (token.getAccountType().equals(accountBingdingReq.getAccountType())) {
                // In this case the token is not saved; only the re-login notice is sent.
                sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.USER_LOGIN_AGAIN.type, token);
                return true;
            }

            PersonalInformationDto userInfo = token.getPersonalInformationDto();
            // Type 1 sets the phone and type 2 the email; any other type saves the token
            // unchanged.
            if (accountBingdingReq.getAccountType().equals(1)) {
                userInfo.setPhone(accountBingdingReq.getAccount());
            } else if (accountBingdingReq.getAccountType().equals(2)) {
                userInfo.setEmail(accountBingdingReq.getAccount());
            }
            tokenService.updateToken(token);
            return true;
        }

        return false;
    }
}
