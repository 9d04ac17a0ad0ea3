/*
 * Groups one software product's details: version, size, logo, local and MinIO file info, and its
 * expansion package entries.
 */
package com.prinono.updentalpro.pojo.dto;

import java.util.List;
import lombok.Data;

/**
 * 软件详情查询
 */
@Data
public class SoftWareDetailDto {

    /**软件id */
    private Integer productId;

    /**版本名称 */
    private String versionName;

    private String name;

    /** 文件大小 */
    private Long packageSize;

    /** 简介*/
    private String productIntroduction;


    /** logo地址*/
    private String bigLogo;

    /** 最新版本号*/
    private String latestVersionNumber;

    /**文件信息*/
    private LocalFileDto localFileRes;

    private Integer productCategory;

    private MinIoLocalFileDto minioConfigDto;

    /**
     * Each element describes one expansion package with its own size and file info.
     */
    private List<SorealSoftwareExpansionDto> sorealSoftwareExpansionResps;

    private Boolean isForeign;
}
