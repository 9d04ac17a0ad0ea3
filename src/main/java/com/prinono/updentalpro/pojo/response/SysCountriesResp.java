package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 国家及区号
 */
@Data
public class SysCountriesResp {
    private Long id;
    private String name;
    private String enName;
    /**
     * 区号
     */
    private String areaCode;
}
