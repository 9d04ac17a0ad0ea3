/*
 * Declares company record updates: general fields, avatar, and account binding, each reporting a
 * Boolean.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.http.AccountBingdingReq;
import com.prinono.updentalpro.pojo.request.UpdateAvatarReq;
import com.prinono.updentalpro.pojo.request.UpdateCompanyReq;

public interface PublicCompanyService {

    Boolean update(UpdateCompanyReq updateCompanyReq);

    Boolean updateAvatar(UpdateAvatarReq updateAvatarReq);

    Boolean accountBingding(AccountBingdingReq dto);
}
