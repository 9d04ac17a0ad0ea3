package com.prinono.updentalpro.pojo.request.remote;

import lombok.Data;

/**
 * 官网资讯分页条件
 */
@Data
public class InformationPageReq {

    /**
     * 资讯类型
     */
    private Integer type;
}
