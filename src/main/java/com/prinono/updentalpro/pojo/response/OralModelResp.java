package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 口扫模型
 */
@Data
public class OralModelResp {
    private Long id;
    private String name;
    /**
     * 模型截图
     */
    private String picture;
    private String cloudPath;
    private String cloudUrl;
    private String localUrl;
    private Integer scanType;
    private Integer type;
    private Integer resource;
    private String extension;
}
