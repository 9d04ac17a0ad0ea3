package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 系统设备
 */
@Data
@Accessors(chain = true)
public class SysEquipmentDto {

    private Long id;

    private String name;
}
