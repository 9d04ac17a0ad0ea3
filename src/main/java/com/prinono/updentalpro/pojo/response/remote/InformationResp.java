package com.prinono.updentalpro.pojo.response.remote;

import lombok.Data;

/**
 * 官网资讯
 */
@Data
public class InformationResp {
    private Long id;
    /**
     * 资讯类型
     */
    private Integer type;
    private String title;
    /**
     * 封面
     */
    private String cover;
    private String content;
    private Long gmtCreate;
}
