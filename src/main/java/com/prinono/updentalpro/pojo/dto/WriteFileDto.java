package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class WriteFileDto {
    private String filePath;
    private Object data;
    // 写入方式 FileMethodEnum
    private String method;
}
