package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class CamModelDto {
    // 模型id
    private Long id;
    private String name;
    private Integer type;
}
