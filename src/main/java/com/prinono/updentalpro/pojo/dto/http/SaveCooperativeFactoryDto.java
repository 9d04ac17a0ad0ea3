package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class SaveCooperativeFactoryDto {
    private Long companyId;
    private String factoryName;
    private String factoryEmail;
    private String contactName;
    private String phone;
    private Integer companyType;
}
