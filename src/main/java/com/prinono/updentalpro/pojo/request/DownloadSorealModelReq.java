package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 下载soreal模型的入参
 *
 */
@Data
public class DownloadSorealModelReq {
    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 订单方案路径
     */
    private String orderPath;

    /**
     * 上颌模型oss地址
     */
    private String upperJawOssUrl;

    /**
     * 下颌模型oss地址
     */
    private String lowerJawOssUrl;
}
