/*
 * Plain data record linking a trade CAM id, an equipment id and an NC id with an NC name and an
 * integer finish time; Lombok generates accessors, and each setter returns the object so calls can
 * be chained.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Jackson skips these JSON property names when reading, so payloads that carry them bind without
 * unknown-property errors.
 */
@JsonIgnoreProperties(value={"createUserId","modifiedUserId","gmtCreate","gmtModified","isDelete"})
@Data
@Accessors(chain = true)
public class CamNcFileHistory{
    /**
     * id
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    /**
     * 交易CAM id  交易CAM表id
     */
    private Long tradeCamId;
    /**
     * 设备id
     */
    private Long equipmentId;
    /**
     * NCid
     */
    private Long ncId;
    /**
     * NC名称
     */
    private String ncName;
    /**
     * 完工时间
     */
    private Integer finishTime;

}
