package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.Data;

@Data
public class ExeStartDto {
    // 软件目录
    private String path;
    // 可执行文件名
    private String name;
    // 启动参数
    private List<String> extraParamList;
}
