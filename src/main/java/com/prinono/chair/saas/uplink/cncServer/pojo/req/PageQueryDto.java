package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import lombok.Data;

/**
 * 分页查询
 */
@Data
public class PageQueryDto<F> {

    /**
     * 当前页(从1开始)
     */
    public Integer current = 1;

    /**
     * 每页条数
     */
    public Integer size = 10;

    /**
     * 查询条件
     */
    private F filter;
}
