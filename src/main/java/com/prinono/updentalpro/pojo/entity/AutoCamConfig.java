/*
 * Stores automatic CAM settings, a list of misfit values and an autoMilling integer, under an
 * auto-assigned id.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

@Data
public class AutoCamConfig {
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private List<Integer> misfits;
    private Integer autoMilling;
}
