package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TokenReqDto {
    // password 或 refresh
    private String grantType;
    private String username;
    private String password;
    private String refreshToken;
}
