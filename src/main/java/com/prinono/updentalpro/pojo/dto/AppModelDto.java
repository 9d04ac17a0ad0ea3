package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class AppModelDto {
    private Long id;
    private String name;
    private Integer type;
    private Integer resource;
    private String localUrl;
    private String cloudUrl;
    // 源文件目录
    private String sourcePath;
    // 文件后缀
    private String extension;
    private Ini ini;
}
