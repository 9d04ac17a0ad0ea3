/*
 * Response describing the CAM job a CNC machine is processing: NC program counts, timing, blank
 * pieces, NC entries and pictures. Lombok generates accessors whose setters return the instance
 * for chaining, and a new instance starts with zero counters and empty collections.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import com.prinono.chair.saas.uplink.cncServer.constants.CncButtonStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.NCDto;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Data
@NoArgsConstructor
@Accessors(chain = true)
public class CurrentProcessiongCAMResp<T extends EmbryopieceDto> {

    private Long           camId;

    private String         camOtherName;

    private Integer        blankShape;

    private String         materialTrayScreenShot;

    private Integer        allNCNum             = 0;

    private Integer        finishedNCNum        = 0;

    private Integer        currentNCNum         = 0;

    private Integer        CamRemainingProcessingTime      = 0;

    private Integer        expectedFinishTime      = 0;

    /**
     * Starts as null rather than zero, unlike the other timing fields, so an unset value stays
     * distinguishable.
     */
    private Integer        currentNcProcessingTime      = null;

    private Boolean        isCharge;

    private Integer        siloCode;

    private List<T>        embryopieces         = new ArrayList<>();

    private List<NCDto>    ncDtos               = new ArrayList<>();

    /**
     * A set, so adding the same picture string twice keeps one entry.
     */
    private Set<String>    pictures             = new HashSet<>();

    /**
     * Holds the no-processing-task status until a caller sets another.
     */
    private Integer cncButtonStatus     = CncButtonStatusEnum.NO_PROCESSING_TASK.status;

    private String         faultCode;

}
