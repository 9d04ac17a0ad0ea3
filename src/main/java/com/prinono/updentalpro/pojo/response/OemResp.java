package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.OemDto;

import lombok.Data;

/**
 * OEM配置 返回信息类
 */
@Data
public class OemResp {
    /**
     * 是否开启Oem配置
     */
    private Boolean enabled;
    /**
     * Oem配置信息
     */
    private OemDto oem;
}
