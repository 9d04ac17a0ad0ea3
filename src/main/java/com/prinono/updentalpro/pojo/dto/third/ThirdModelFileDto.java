package com.prinono.updentalpro.pojo.dto.third;

import lombok.Data;

@Data
public class ThirdModelFileDto {
    private String name;
    private String url;
    private Long size;
}
