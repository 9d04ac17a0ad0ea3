package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RegisterInitReq {
    private Long userId;
    private String account;
    private String password;
    private Integer accountType;
    private String companyName;
    private String userName;
}
