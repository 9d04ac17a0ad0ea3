/*
 * Plain Lombok data holder; all four fields are boxed, so any may be null.
 */
package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class GetAliOssTempSts {
    private String region;
    private Boolean isPublic;
    private Boolean isAcc;
    private Long expireTime;
}
