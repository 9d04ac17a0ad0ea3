/*
 * Output for the client and login box describing a product version, with its local file and
 * registry entries nested as other DTOs.
 */
package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.Data;

/**
 * 客户端和登录盒子版本数据输出
 */
@Data
public class AppBoxProductDto {

    private Integer productId;
    private String versionName;
    private String name;
    private Long packageSize;

    private String productLabel;

    private String bigLogo;

    private LocalFileDto localFileRes;

    private List<SysRegistrysDto> sysRegistrys;

    private Boolean isDirectStart;

    private String latestVersionNumber;

    private Integer productCategory;
}
