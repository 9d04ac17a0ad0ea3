/*
 * Mongo entity that records one blank-cutting event: the blank, NC file, model, order, machine,
 * jig and silo involved, plus the cross-section images taken before and after cutting. Lombok
 * generates the accessors, and chained setters return the object so that fields can be set in one
 * expression.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Data
public class BlankHistory {
    /**
     * id
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private Long camId;
    /**
     * 出料UUID
     */
    private Long blankId;
    /**
     * NC文件ID
     */
    private Long ncId;
    /**
     * 模型ID
     */
    private Long modelId;

    /**
     * 订单ID
     */
    private Long orderId;

    /**
     * 设备ID
     */
    private Long machineId;
    /**
     * 夹头id
     */
    private Integer jig;

    /**
     * 料仓id
     */
    private Integer silo;
    /**
     *  切割后断层图片
     */
    private String afterPicture;
    /**
     *  切割前断层图片
     */
    private String prePicture;

    /**
     * 是否存在
     */
    private Boolean isExist;
}
