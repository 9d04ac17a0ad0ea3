/*
 * Holds tooth search criteria as plain optional fields, some singular and some as include or
 * exclude collections.
 */
package com.prinono.updentalpro.pojo.dto.searchdto;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Collection;

/**
 * Chained accessors make each generated setter return this, so several criteria can be set in one
 * expression.
 */
@Data
@Accessors(chain = true)
public class SerachToothDto {
    private Long orderId;
    private String number;
    private Integer repairType;
    private Collection<Long> inModelId;
    private Long modelId;
    private Long publicToothId;
    private Boolean isExternal;
    private Collection<Integer> notInRepairType;
    private Collection<Integer> inRepairType;

}
