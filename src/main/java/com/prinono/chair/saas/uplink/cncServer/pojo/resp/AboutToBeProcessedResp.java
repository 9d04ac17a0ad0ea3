/*
 * Generic response holding one cam entry being processed plus two lists of cam entries, each typed
 * by the same EmbryopieceDto subtype; Lombok supplies chained setters.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.AboutToBeProcessedCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode
@Accessors(chain = true)
public class AboutToBeProcessedResp<T extends EmbryopieceDto> {

    private Integer expectedFinishTime;

    /**
     * 正在加工的nc
     */
    private AboutToBeProcessedCamDto<T> processeingCam;

    /**
     * Both lists start empty rather than null, so callers can append directly unless a setter
     * replaces them.
     */
    private List<AboutToBeProcessedCamDto<T>> aboutToBeProcessedCamQueue = new ArrayList<>();

    private List<AboutToBeProcessedCamDto<T>> allProcessedCamQueue = new ArrayList<>();
}
