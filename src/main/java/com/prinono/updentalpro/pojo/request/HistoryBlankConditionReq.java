/*
 * Mutable Lombok request holder of history filter values, where shape defaults to 1 when no value
 * is set.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class HistoryBlankConditionReq {
    private String batch;

    private Long classId;

    private Long brandId;

    @Deprecated
    private Integer height;

    private Long machineId;

    private Integer shape=1;

    private Long specificationId;
}
