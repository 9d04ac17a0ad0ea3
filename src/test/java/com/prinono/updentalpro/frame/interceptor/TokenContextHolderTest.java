package com.prinono.updentalpro.frame.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.prinono.updentalpro.pojo.dto.http.CompanyInformationDto;
import com.prinono.updentalpro.pojo.dto.PersonalInformationDto;
import com.prinono.updentalpro.pojo.entity.Token;

import org.junit.jupiter.api.Test;

/**
 * 登录后各业务从 TokenContextHolder 读取当前公司、用户、员工和 token
 */
class TokenContextHolderTest {

    @Test
    void idsComeFromTheLoggedInTokenUntilCleared() {
        assertNull(TokenContextHolder.getCompanyId());

        PersonalInformationDto personal = new PersonalInformationDto();
        personal.setUserId(11L);
        personal.setStaffId(22L);
        Token token = new Token();
        token.setToken("jwt-token");
        token.setCompanyInformationDto(new CompanyInformationDto().setCompanyId(33L));
        token.setPersonalInformationDto(personal);
        TokenContextHolder.setMessage(token);

        assertEquals("jwt-token", TokenContextHolder.getToken());
        assertEquals(33L, TokenContextHolder.getCompanyId());
        assertEquals(11L, TokenContextHolder.getUserId());
        assertEquals(22L, TokenContextHolder.getStaffId());

        // 退出登录后全部为空
        TokenContextHolder.clear();
        assertNull(TokenContextHolder.getToken());
        assertNull(TokenContextHolder.getUserId());
        assertNull(TokenContextHolder.getStaffId());
    }
}
