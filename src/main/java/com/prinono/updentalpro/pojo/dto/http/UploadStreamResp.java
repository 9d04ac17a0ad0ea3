package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;

@Data
public class UploadStreamResp {
    private String key;
    private Boolean isZip;
    // oss上传是否成功
    private Boolean isSuccess;
}
