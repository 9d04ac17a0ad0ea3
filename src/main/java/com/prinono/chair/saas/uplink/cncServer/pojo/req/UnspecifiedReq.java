package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import lombok.Data;

/**
 * 未指定设备的nc查询条件
 */
@Data
public class UnspecifiedReq {

    /**
     * 创建时间起
     */
    private Long start;

    /**
     * 创建时间止
     */
    private Long end;

    private String keyWord;
}
