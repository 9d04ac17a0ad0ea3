/*
 * Ties a blankId and camId to a preSilo value and an isExist flag, with Lombok-generated
 * accessors.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

@Data
public class BlankExt {
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private Long camId;
    private Long blankId;
    private Integer preSilo;
    private Boolean isExist;
}
