package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class SorealMessageDto {
    private Long id;
    private String title;
    private String content;
    private Long gmtCreate;
}
