package com.prinono.updentalpro.frame;

import cn.hutool.core.bean.BeanUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 分页查询参数
 */
@Data
public class PageQuery<T> {

    /**
     * 页码, 从1开始
     */
    public Integer current = 1;

    public Integer size = 10;

    private T filter;

    private List<OrderItem> orders = new ArrayList<>();

    /**
     * 分页参数不变, 查询条件复制为另一个类型
     */
    public <M> PageQuery<M> pageQueryToModel(Class<M> clazz) {
        PageQuery<M> pageQuery = new PageQuery<>();
        pageQuery.setCurrent(current);
        pageQuery.setSize(size);
        pageQuery.setOrders(orders);
        pageQuery.setFilter(BeanUtil.copyProperties(filter, clazz));
        return pageQuery;
    }

    @Data
    public static class OrderItem {

        private String column;

        private Boolean asc;
    }
}
