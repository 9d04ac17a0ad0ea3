package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.pojo.dto.PersonalInformationDto;
import com.prinono.updentalpro.pojo.dto.http.CompanyInformationDto;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 登录token
 */
@Data
@Accessors(chain = true)
public class Token {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String token;

    // 公司信息
    private CompanyInformationDto companyInformationDto;

    // 个人信息
    private PersonalInformationDto personalInformationDto;

    // 账号类型 1手机 2邮箱
    private Integer accountType;

    // 过期时间(秒)
    private Long expireTime;

    // 签发时间(秒)
    private Long requestTime;
}
