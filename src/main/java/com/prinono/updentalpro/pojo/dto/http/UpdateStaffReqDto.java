package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class UpdateStaffReqDto {
    private Long id;
    private String name;
    private String areaCode;
    private String phone;
    private String email;
}
