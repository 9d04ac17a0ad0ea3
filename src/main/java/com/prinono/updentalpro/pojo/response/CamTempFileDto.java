/*
 * Holds four strings for a temporary file: a judge file path, a download path, a cloud address and
 * context information.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class CamTempFileDto {

    /**
     * 判断文件路径
     */
    private String judgeFilePath;

    /**
     * 下载路径
     */
    private String downLoadPath;


    /**
     * 云端地址
     */
    private String cloudUrl;


    /**
     * 上下文信息
     */
    private String context;


}
