package com.prinono.updentalpro.pojo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * @desc 磨削设备和夹具更新对象
 */
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class MatchEquipmentJigDto {
    /**
     * 磨销设备id
     */
    private Long millEquipmentId;
    /**
     * 夹具id
     */
    private Long jigId;
}
