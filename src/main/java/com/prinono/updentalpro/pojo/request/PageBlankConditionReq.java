/*
 * Carries the blank paging filter parameters, with Lombok-generated getters and setters.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import lombok.Data;

@Data
public class PageBlankConditionReq {

    private Integer shape;

    private Long brandId;

    private Long materialClassId;

    private String specification;

    /**
     * Starts as the UNUSED constant's usageStatus value unless a setter replaces it.
     */
    private Integer usageStatus = BlankUsageStatusEnum.UNUSED.usageStatus;

}
