/*
 * Lombok data holder for the equipment, workspace, CAM, batch and jig identifiers of a request.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class StrategyPavilionInfoReq {
    private Long camEquipmentId;
    private String workspace;
    private Long camId;
    private Long autoCamBatchId;
    private Long jigId;
}
