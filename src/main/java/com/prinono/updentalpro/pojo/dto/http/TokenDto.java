package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class TokenDto {
    private String accessToken;
}
