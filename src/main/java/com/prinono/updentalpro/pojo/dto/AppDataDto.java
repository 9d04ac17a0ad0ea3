package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppDataDto {
    // 文件写入路径
    private String path;
    // 写入内容
    private Object data;
    private Integer type;
    // 是否为绝对路径
    private Boolean isAbsolute;
}
