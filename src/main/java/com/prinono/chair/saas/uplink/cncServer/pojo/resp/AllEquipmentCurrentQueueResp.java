/*
 * Flat response row describing one equipment's status alongside its current work item, cam and
 * completed-count, with Lombok-generated chained accessors.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode
@Accessors(chain = true)
public class AllEquipmentCurrentQueueResp {

    private Long equipmentId;

    private Integer equipmentType;

    private String equipmentName;

    private Integer status;

    private Integer equipmentStatus;

    /**
     * Starts at 0 rather than null, so an unset finish time still reads as a number.
     */
    private Long expectedFinishTime = 0l;

    private Long currentNcId;

    private String currentNcName;

    private String process;

    private String jigNumber;

    private Integer siloCode;

    private Long camId;

    private Integer camStatus;

    private String camName;

    /**
     * Starts at 0 and stays non-null unless a setter passes null.
     */
    private Integer virtual = 0;

    /**
     * 已完成的nc数量
     */
    private Integer totalProcessCount = 0;
}
