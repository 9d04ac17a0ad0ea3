package com.prinono.updentalpro.pojo.dto.ali;

import lombok.Data;

@Data
public class TempSignature {
    private String endpoint;
    private String bucket;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
}
