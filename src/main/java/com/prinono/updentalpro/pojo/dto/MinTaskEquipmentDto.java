package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.entity.MillEquipment;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Description 夹具匹配dto
 */
@Data
@Accessors(chain = true)
public class MinTaskEquipmentDto extends MillEquipment {
    /**
     * 夹具id
     */
    private Long jigId;
}
