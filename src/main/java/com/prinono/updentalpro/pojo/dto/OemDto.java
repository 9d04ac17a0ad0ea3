/*
 * Holds one OEM configuration record as a Lombok data class. Only the contact text field is
 * annotated with LanguageConvert under the key oemName, so that field alone is marked for language
 * conversion.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

/**
 * <p>
 * OEM配置
 * </p>
 */
@Data
public class OemDto {
    /**
     * Boxed Long, so it can be null while unset.
     */
    private Long id;

    /**
     * 产品标识
     */
    private String mark;

    /**
     * 品牌名称
     */
    private String brandName;

    /**
     * 厂商
     */
    private String manufactureName;

    /**
     * 官网
     */
    private String website;

    /**
     * 客服电话
     */
    private String contact;


    /**
     * 帮助中心
     */
    private String helpCenter;

    /**
     * 官网文案
     */
    private String websiteContext;

    /**
     * 客服文案
     */
    @LanguageConvert("oemName")
    private String contactContext;

    /**
     * 邮件发件人名称
     */
    private String emailUserName;
}
