package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 上传软件过程文件
 */
@Data
public class UploadTempReq {

    private Long orderId;

    private Long softWareTempFileId;

    private String name;

    private String size;

    private String localUrl;

    private String cloudUrl;

    /**
     * 来源软件
     */
    private Integer resource;

    private String version;

    private String host;
}
