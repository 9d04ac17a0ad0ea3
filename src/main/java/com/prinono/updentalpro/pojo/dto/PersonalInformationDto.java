package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class PersonalInformationDto {
    private Long userId;
    private Long staffId;
    private String name;
    private String nickName;
    private String avatar;
    private Integer gender;
    private String areaCode;
    private String phone;
    private String email;
}
