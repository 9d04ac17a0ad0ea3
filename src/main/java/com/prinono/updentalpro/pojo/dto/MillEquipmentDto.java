package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MillEquipmentDto {
    private Long id;
    private String name;
    private String hardwareCode;
    private Integer equipmentType;
    // 夹具id
    private Long jigId;
}
