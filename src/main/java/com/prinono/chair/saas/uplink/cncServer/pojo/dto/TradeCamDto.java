package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * cam工单
 */
@Data
@Accessors(chain = true)
public class TradeCamDto {

    private Long id;

    private String otherName;

    /**
     * 胚料形状
     */
    private Integer type;

    private String image;

    private Long equipmentId;

    private String equipmentName;
}
