package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 设备完成加工的牙位
 */
@Data
@Accessors(chain = true)
public class EquipmentStyleUnitDto {

    private Long id;

    private Long tradeEquipmentId;

    private Long tradeStyleUnitId;

    /**
     * 完成时间(秒)
     */
    private Integer gmtCreate;
}
