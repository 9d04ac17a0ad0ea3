package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class PublicUserBaseInfoDto {
    private Long id;
    private String name;
    private String avatar;
}
