package com.prinono.updentalpro.pojo.dto.backup;

import lombok.Data;

@Data
public class MinioSts {
    private String endpoint;
    private String bucket;
    private String accessKey;
    private String secretKey;
    private String sessionToken;
}
