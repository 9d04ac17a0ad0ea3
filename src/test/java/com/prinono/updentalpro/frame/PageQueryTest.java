package com.prinono.updentalpro.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import lombok.Data;

import org.junit.jupiter.api.Test;

/**
 * 分页查询转换查询条件类型时保留分页与排序
 */
class PageQueryTest {

    @Data
    public static class Req {
        private Long brandId;
        private Integer shape;
    }

    @Data
    public static class Search {
        private Long brandId;
        private Integer shape;
        private Long camId;
    }

    @Test
    void pageQueryToModelKeepsPagingAndCopiesFilter() {
        PageQuery<Req> query = new PageQuery<>();
        assertEquals(1, query.getCurrent());
        query.setCurrent(3);
        query.setSize(20);
        Req req = new Req();
        req.setBrandId(7L);
        req.setShape(2);
        query.setFilter(req);

        PageQuery<Search> converted = query.pageQueryToModel(Search.class);

        assertEquals(3, converted.getCurrent());
        assertEquals(20, converted.getSize());
        assertSame(query.getOrders(), converted.getOrders());
        assertEquals(7L, converted.getFilter().getBrandId());
        assertEquals(2, converted.getFilter().getShape());
    }
}
