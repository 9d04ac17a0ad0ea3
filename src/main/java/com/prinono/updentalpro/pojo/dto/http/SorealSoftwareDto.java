package com.prinono.updentalpro.pojo.dto.http;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.dto.SysRegistrysDto;
import lombok.Data;

import java.util.List;

/**
 * 软件信息
 */
@Data
public class SorealSoftwareDto {
    /**
     * id
     */
    @LanguageConvert(value = "productLabel",linkTo = "productLabel")
    private Long id;
    /**
     * produceid
     */
    private Long productId;
    /**
     * 版本名
     */
    private String versionName;
    /**
     * 软件名
     */
    private String name;
    /**
     * 大小
     */
    private Long packageSize;
    /**
     * 大logo
     */
    private String bigLogo;
    /**
     * 本地文件信息
     */
    private LocalFileDto localFileRes;
    /**
     * 软件标签
     */
    private String productLabel;
    /**
     * 注册表
     */
    private List<SysRegistrysDto> sysRegistrys;
    /**
     * 最新版本号
     */
    private String latestVersionNumber;
    /**
     * 是否需要Ai服务
     */
    private Boolean needAiServer;
    /**
     * 是否推荐
     */
    private Boolean isRecommend;
    /**
     * 是否国外可见
     */
    private Boolean isForeign;
    /**
     * 是否直接启动
     */
    private Boolean isDirectStart;
    /**
     * 产品类别
     */
    private Integer productCategory;
}
