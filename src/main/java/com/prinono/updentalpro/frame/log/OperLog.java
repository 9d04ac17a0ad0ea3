package com.prinono.updentalpro.frame.log;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;

import lombok.Data;

/**
 * 接口操作日志
 */
@Data
public class OperLog {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String requestMethod;

    private String operUrl;

    private String operParam;

    private String jsonResult;

    private String errorMsg;

    private Long createTime;

    /**
     * 耗时
     */
    private Long costTime;
}
