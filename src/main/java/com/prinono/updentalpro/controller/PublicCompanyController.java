/*
 * Handles company and account updates under localNet/publicCompany by combining two services.
 * PublicCompanyService covers company updates, avatar upload and account binding.
 * HttpRemoteUrlService covers staff info and fetching the current user. The staff id and token for
 * the remote calls come from TokenContextHolder, not from the request, so those handlers act on
 * the caller's own account.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.http.AccountBingdingReq;
import com.prinono.updentalpro.pojo.dto.http.UpdateStaffReqDto;
import com.prinono.updentalpro.pojo.dto.http.UserDto;
import com.prinono.updentalpro.pojo.request.UpdateAvatarReq;
import com.prinono.updentalpro.pojo.request.UpdateCompanyReq;
import com.prinono.updentalpro.pojo.request.UpdateStaffReq;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.PublicCompanyService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/publicCompany")
public class PublicCompanyController {

    @Autowired
    private PublicCompanyService publicCompanyService;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @PostMapping("update")
    public R<Boolean> update(@RequestBody UpdateCompanyReq updateCompanyReq) {
        Boolean update = publicCompanyService.update(updateCompanyReq);
        return R.success(update);
    }

    /**
     * 修改用户信息中的 电话 email 中文名
     */
    @PostMapping("/updateStaffInfo")
    public R<Void> updateStaffInfo(@RequestBody UpdateStaffReq updateStaffReq) {
        // Only phone, email and name are copied from the request body. The id is always the
        // current staff id taken from the token context.
        return R.success(httpRemoteUrlService.updateStaffInfoV2(new UpdateStaffReqDto()
                .setId(TokenContextHolder.getStaffId())
                .setPhone(updateStaffReq.getPhone())
                .setEmail(updateStaffReq.getEmail())
                .setName(updateStaffReq.getName())));
    }

    /**
     * 上传头像
     */
    @PostMapping("/updateAvatar")
    public R<Boolean> updateAvatar(@RequestBody UpdateAvatarReq updateAvatarReq) {
        // The service result is not used, and no value is placed in the response, so the Boolean
        // slot stays unset.
        publicCompanyService.updateAvatar(updateAvatarReq);
        return R.success();
    }

    /**
     * 获取头像
     */
    @GetMapping("/getAvatar")
    public R<String> getAvatar() {
        UserDto myBaseUser = httpRemoteUrlService.getMyBaseUser(TokenContextHolder.getToken());
        // When no user comes back, an empty success without an avatar is returned. This avoids
        // calling getAvatar on a null user.
        if(ObjectUtils.isEmpty(myBaseUser)){
            return R.success();
        }
        return R.success(myBaseUser.getAvatar());
    }

    @PostMapping("/accountBingding")
    public R<Boolean> accountBingding(@RequestBody AccountBingdingReq accountBingdingReq) {
        return R.success(publicCompanyService.accountBingding(accountBingdingReq));
    }

}
