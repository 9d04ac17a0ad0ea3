package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class LoginInfoDto {
    private Long userId;
    private Long companyId;
    private Long staffId;
}
