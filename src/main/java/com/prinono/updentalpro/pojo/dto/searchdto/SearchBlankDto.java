/*
 * Carries search parameters as a plain Lombok bean: @Data generates getters, setters, equals,
 * hashCode and toString, and @Accessors(chain = true) makes each setter return the same object, so
 * several criteria can be set in one chained expression. Every field is an object type, so any
 * criterion left unset stays null.
 */
package com.prinono.updentalpro.pojo.dto.searchdto;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * 搜索参数dto
 */
@Accessors(chain = true)
@Data
public class SearchBlankDto {
    private Long camId;
    private Long colorId;
    private Long brandId;
    private Long specificationId;
    /**
     * Held as a Set, so a brand id added twice is stored once.
     */
    private Set<Long> inBrandId;
    private Long materialId;
    private Long machineId;
    /**
     * 批号
     */
    private String batch;
    /**
     * 形状
     */
    private Integer shape;
    /**
     * 使用状态
     */
    private Integer usageStatus;
    /**
     * 不是使用状态
     */
    private Integer neUsageStatus;

    /**
     * 是否已用完
     */
    private Boolean isExhausted;
    /**
     * 不在坯体库资源
     */
    private Set<Integer> notInResource;
    /**
     * 大于高度
     */
    private BigDecimal gtHeight;
    /**
     * 是否嵌套
     */
    private Boolean isNesting;
    /**
     * 加工类型
     */
    private Integer type;
    /**
     * cuspy cam Id
     */
    private Long cuspyCamId;

    /**
     * in类型
     */
    private List<Integer> types;

    /**
     * in材料Id
     */
    private List<Long> materialIds;
}
