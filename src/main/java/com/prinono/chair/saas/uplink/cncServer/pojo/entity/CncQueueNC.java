/*
 * Holds one NC program queue record that links a CAM job to an equipment with status, path, timing
 * and download fields; Lombok generates accessors, and setters return the object for chaining.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.entity;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CncQueueNC {
    private Long id;

    private Long camId;

    private Long equipmentId;

    private Integer ncStatus;

    private String cloudPath;

    private Integer startProcessTime;

    private Integer endProcessTime;

    private Integer downloadStatus;

    private String otherName;

    /**
     * Starts as false rather than null on a new instance, as does isReclaimer.
     */
    private Boolean isExtFile = false;

    private Long createTime;

    private Boolean isReclaimer = false;

    private Boolean hasMilled;
}
