/*
 * Handles account endpoints under localNet/login: phone and email verification codes,
 * registration, password reset by code, logout and country area-code lists. Most calls are
 * forwarded to HttpRemoteUrlService. Logout uses TokenService, and the email route first reads the
 * OEM detail from OemService. Registration is the only multi-step flow: it chains three remote
 * calls, and the later two use the user id returned by the first.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.http.RegisterInitReq;
import com.prinono.updentalpro.pojo.request.CheckVerificationCodeReq;
import com.prinono.updentalpro.pojo.request.RegisterAccountReq;
import com.prinono.updentalpro.pojo.request.SendCodeReq;
import com.prinono.updentalpro.pojo.request.UpdatePassWordReq;
import com.prinono.updentalpro.pojo.response.OemResp;
import com.prinono.updentalpro.pojo.response.RegisterResp;
import com.prinono.updentalpro.pojo.response.SysCountriesResp;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OemService;
import com.prinono.updentalpro.service.TokenService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/login")
public class LoginController {

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private OemService oemService;

    @PostMapping("sendPhoneVerificationCodeV2")
    public R<Boolean> sendPhoneVerificationCodeV2(@RequestBody SendCodeReq sendCodeReq) {
        // Only the phone and area code are taken from the request. The endpoint answers true
        // whenever this call returns, so a failed send shows up only as a thrown exception.
        httpRemoteUrlService.sendPhoneVerificationCode(sendCodeReq.getPhone(), sendCodeReq.getAreaCode());
        return R.success(true);
    }

    @PostMapping("checkVerificationCode")
    public R<Boolean> checkVerificationCode(@RequestBody CheckVerificationCodeReq checkVerificationCodeReq) {
        return R.success(httpRemoteUrlService.checkVerificationCode(checkVerificationCodeReq));
    }

    @GetMapping("sendEmailSms/{email}")
    public R<Boolean> sendEmailSms(@PathVariable String email) {
        // The mark passed to the email service is read from the OEM detail, so getOemDetail and
        // its getOem must both return non-null values for this endpoint to succeed.
        OemResp oemDetail = oemService.getOemDetail();
        return R.success(httpRemoteUrlService.sendEmailSms(email, oemDetail.getOem().getMark()));
    }

    @PostMapping("/v3/register")
    public R<RegisterResp> registerV2(@RequestBody RegisterAccountReq req) {
        // Registration must run first because signPrivacy and the follow-up initialisation both
        // need the returned userId. If it throws, no privacy signing or initialisation happens.
        Long userId = httpRemoteUrlService.registerV2(req);
        httpRemoteUrlService.signPrivacy(userId);
        // The init request copies the account, account type, password, company name and user name
        // from the original request and adds the new userId. Its result is what the client
        // receives.
        return R.success(httpRemoteUrlService.initSomethingAfterRegister(new RegisterInitReq()
                .setAccount(req.getAccount())
                .setAccountType(req.getAccountType())
                .setPassword(req.getPassword())
                .setCompanyName(req.getCompanyName())
                .setUserName(req.getUserName())
                .setUserId(userId)));
    }

    @PostMapping("/updatePasswordByVerificationCode")
    public R<Boolean> updatePasswordByVerificationCode(@RequestBody UpdatePassWordReq updatePassWordReq) {
        return R.success(httpRemoteUrlService.updatePasswordByVerificationCode(updatePassWordReq));
    }

    @PostMapping("logout")
    public R<Void> logout() {
        tokenService.logout();
        return R.success();
    }

    @GetMapping("getCountriesAreaCode")
    public R<List<SysCountriesResp>> getCountriesAreaCode() {
        return R.success(httpRemoteUrlService.getCountriesAreaCode());
    }

    @GetMapping("getAllAreaCode")
    public R<List<SysCountriesResp>> getAllAreaCode() {
        return R.success(httpRemoteUrlService.getAllCountries());
    }
}
