package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class UserDto {
    private Long id;
    private String name;
    private String nickName;
    // 头像
    private String avatar;
}
