package com.prinono.updentalpro.pojo.response.remote;

import lombok.Data;

/**
 * 产品功能点
 */
@Data
public class FunctionDto {
    /**
     * 功能标识
     */
    private String key;
    /**
     * 功能名称
     */
    private String name;
    /**
     * 是否可用
     */
    private Boolean enable;
}
