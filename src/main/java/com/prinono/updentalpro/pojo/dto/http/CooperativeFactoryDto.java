package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class CooperativeFactoryDto {
    private Long id;
    // 工厂公司id
    private Long factoryId;
    private String factoryName;
    private String factoryEmail;
    private String contactName;
    private String phone;
    // 显示名称
    private String alias;
}
