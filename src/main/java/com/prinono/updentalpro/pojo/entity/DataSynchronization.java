/*
 * Holds a single Boolean synchronization flag under an auto-assigned Long id.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;

import lombok.Data;

@Data
public class DataSynchronization {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Boolean isSynchronization;

}
