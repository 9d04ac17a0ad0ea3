package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 注册后初始化的公司与员工
 */
@Data
public class RegisterResp {
    private Long companyId;
    private Long staffId;
}
