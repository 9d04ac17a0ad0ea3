/*
 * Carries file search parameters as a chainable Lombok bean; each field stays null until it is
 * set.
 */
package com.prinono.updentalpro.pojo.dto.searchdto;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Set;

/**
 * tpFile搜索参数实体类
 */
@Data
@Accessors(chain = true)
public class SearchFileDto {
    private Long orderId;
    private Long gtCreateTime;
    private Integer resource;
    private Integer type;
    /**
     * These Sets keep each resource or type value once.
     */
    private Set<Integer> inResource;
    private Set<Integer> inType;
    private Set<Integer> notInType;
    private Integer process;
    private Long publicModelId;
    private Long toothId;
}
