/*
 * Records one batch of automatic CAM jobs for an order: the models requested, the counts found,
 * new and old, and the model ids that were not found.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

@Data
public class AutoCamBatch {
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;
    private List<Long> modelIds;
    private Integer lastCamTime;
    private Integer status;

    private Integer gmtCreate;
    private Integer count;
    private Integer findCount;
    private Integer newCamCount;
    private Integer oldCamCount;
    private List<Long> noFoundModelIds;

    private Boolean userRedo;
}
