/*
 * Export authorization response with export and authentication status, expiry, notes and three
 * flags that default to false, true and false unless set.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class ExportAuthResp {
    /**
     * Lombok generates getSN and setSN from this name.
     */
    private String SN;
    /**
     * 是否开启导出权限
     */
    private Integer exportStatus;
    /**
     * 授权过期时间
     */
    private Long expireDate;
    /**
     * 授权到期原因
     */
    private String reason;
    /**
     * 认证状态
     */
    private Integer authStatus;
    /**
     * 受限说明
     */
    private String restrictionNote;
    /**
     * 是否联网机器（合同机）
     */

    private Boolean isContract = false;
    /**
     * 是否使用ID
     */

    private Boolean isUsed = true;
    /**
     * 是否被限制使用
     */

    private Boolean isBeRestricted = false;
    /**
     * 口扫CPUID
     */
    private  String intraoralCpuId;
}
