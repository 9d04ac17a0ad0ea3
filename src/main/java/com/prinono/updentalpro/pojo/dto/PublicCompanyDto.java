package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class PublicCompanyDto {
    private Long id;
    private String name;
    // 公司类型
    private String type;
    private String email;
    private String phone;
    // 联系人
    private String contactPerson;
}
