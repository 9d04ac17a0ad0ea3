package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

/**
 * 订单下可用软件
 */
@Data
public class AppBoxSoftWareResp {
    /**
     * 软件类型
     */
    private Integer softwareType;
    /**
     * 图标
     */
    private String icon;
    /**
     * 软件名称
     */
    @LanguageConvert(value = "AppBoxTitle", linkFrom = "softwareType")
    private String title;
    /**
     * 软件描述
     */
    @LanguageConvert(value = "AppBoxDesc", linkFrom = "softwareType")
    private String desc;
}
