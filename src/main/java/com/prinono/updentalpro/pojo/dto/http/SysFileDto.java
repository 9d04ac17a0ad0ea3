package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class SysFileDto {
    private String name;
    private String url;
}
