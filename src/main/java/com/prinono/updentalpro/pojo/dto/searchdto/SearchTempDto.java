/*
 * Chainable Lombok bean of temporary order-file search parameters; inResource is a List, so
 * duplicates are kept.
 */
package com.prinono.updentalpro.pojo.dto.searchdto;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 订单文件临时搜索参数
 */
@Data
@Accessors(chain = true)
public class SearchTempDto {
    private Long orderId;
    private Integer resource;
    private Long camId;
    private List<Integer> inResource;
}
