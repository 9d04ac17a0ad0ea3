/*
 * Response for one permission with its type, status and expiry, plus a name and description that
 * LanguageConvert fills, both linked to authType.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

/**
 * Lombok generates the getters, setters, equals and toString.
 */
@Data
public class HasAuthResp {
    /**
     * 权限类型
     */
    private Integer authType;
    /**
     * 是否有权限
     */
    private Integer authStatus;
    /**
     * 到期时间
     */
    private Long expiredTime;
    /**
     * 权限名称
     */
    @LanguageConvert(value = "authName", linkFrom = "authType")
    private String authName;
    /**
     * 权限描述
     */
    @LanguageConvert(value = "authDesc", linkFrom = "authType")
    private String authDesc;
}
