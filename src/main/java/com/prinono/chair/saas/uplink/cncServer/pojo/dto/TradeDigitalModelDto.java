package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 数字模型
 */
@Data
@Accessors(chain = true)
public class TradeDigitalModelDto {

    private Long id;

    /**
     * 牙位id
     */
    private Long styleUnitId;
}
