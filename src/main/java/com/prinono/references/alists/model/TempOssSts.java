package com.prinono.references.alists.model;

import lombok.Data;

/**
 * oss临时访问凭证
 */
@Data
public class TempOssSts {
    private String endpoint;
    private String bucket;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    // 过期时间
    private String expiration;
}
