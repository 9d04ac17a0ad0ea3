/*
 * Links one NC file to the cam and the machine it ran on, with an integer finish time.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Cam历史加工详情
 **/
@Data
@Accessors(chain = true)
public class CamNcFileHistory {
    private Long id;
    private Long tradeCamId;
    private Long equipmentId;

    private Long ncId;
    private String ncName;
    private Integer finishTime;
}
