/*
 * Download response for one model: its id and type, plus the model file, ini file and extension
 * data, each as a LocalFileDto.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import lombok.Data;

@Data
public class CamModelDownLoadResp {

    /**
     * 模型id-同一个
     */
    private Long modelId;

    /**
     * 模型文件
     */
    private LocalFileDto modelFile;


    /**
     * 模型ini文件
     */
    private LocalFileDto iniFile;

    /**
     * 模型拓展数据
     */
    private LocalFileDto extension;

    /**
     * 模型类型
     */
    private Integer type;

}
