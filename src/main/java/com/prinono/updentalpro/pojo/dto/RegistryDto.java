package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class RegistryDto {
    private String key;
    private String value;
}
