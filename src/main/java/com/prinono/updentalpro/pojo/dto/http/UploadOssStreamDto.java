package com.prinono.updentalpro.pojo.dto.http;

import com.prinono.updentalpro.service.OSSService;

import java.io.InputStream;

import cn.hutool.extra.spring.SpringUtil;
import lombok.Data;

/**
 * 模型上传oss的数据，模型流从本地minio读取
 */
@Data
public class UploadOssStreamDto {
    private String key;
    // oss上传路径
    private String url;
    private Boolean isPrivate;
    private Boolean isZip;
    private String file;
    private InputStream inputStream;

    /**
     * 从本地minio读取模型流
     *
     * @param ossLanPath minio中的路径
     */
    public InputStream getInputStream(String ossLanPath) throws Exception {
        this.inputStream = SpringUtil.getBean(OSSService.class).getInputStream(ossLanPath);
        return this.inputStream;
    }
}
