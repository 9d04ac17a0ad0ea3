package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 软件最新的临时文件/输出文件
 */
@Data
public class TempResp {
    private Long id;
    private Long orderId;
    private String name;
    private String size;
    private String cloudUrl;
    private Integer resource;
    private Long createTime;
    /**
     * 本地目录
     */
    private String location;
}
