package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class SysRegistrysDto {
    private String root;
    private String path;
    private String key;
}
