package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 替换cam过程文件
 */
@Data
public class ReplaceCamTempReq {

    private Long camId;

    private String name;

    private String size;

    private String localUrl;

    private String cloudUrl;

    private String version;
}
