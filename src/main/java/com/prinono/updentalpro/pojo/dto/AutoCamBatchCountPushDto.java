/*
 * Holds per-batch counts for an order, bundled as one push payload with Lombok-generated
 * accessors.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class AutoCamBatchCountPushDto {
    private Long orderId;
    private Long autoCamBatchId;
    private Integer count;
    private Integer findCount;
    private Integer newCamCount;
    private Integer oldCamCount;
}
