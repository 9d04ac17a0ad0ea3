package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class AdvertisingDto {
    private Long id;
    // 标题
    private String title;
    // 图片地址
    private String image;
    // 跳转链接
    private String url;
    private Integer sort;
}
