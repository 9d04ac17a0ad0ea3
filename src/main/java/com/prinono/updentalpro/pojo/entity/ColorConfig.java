/*
 * Lombok data holder with an auto-assigned Long id and three Integer color-configuration flags.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;

import lombok.Data;

@Data
public class ColorConfig {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Integer isInitColor;

    private Integer enableDualColorTray;

    private Integer isExist;

}
