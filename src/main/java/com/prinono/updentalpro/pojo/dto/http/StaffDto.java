package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class StaffDto {
    private Long id;
    private String name;
    private String areaCode;
    private String phone;
    private String email;
}
