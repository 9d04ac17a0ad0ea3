/*
 * Holds one material's record for the com.anwen.mongo mapping library, with the minimum thickness,
 * connector area and leg-strength thresholds kept as BigDecimal. Lombok generates the accessors,
 * and chained setters return this. Embryo piece types and enlarge scales are each stored as one
 * comma-separated string.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

/**
 * 材料信息
 */

@Accessors(chain = true)
@Data
public class SysMaterial {
    /**
     * AUTO leaves this Long key for the mapping library to assign rather than the caller.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 材料名称
     */
    private String materialName;

    /**
     * 预留的磨损凹陷深度
     */
    private Integer drop;

    /**
     * 低阈值
     */
    private BigDecimal minThickness;

    /**
     * 最小连接体面积
     */
    private BigDecimal minConnectorarea;

    /**
     * 腿强度
     */
    private BigDecimal minConnectorstrength;

    /**
     * 图片地址
     */
    private String image;
    // 胚体类型，多个以逗号隔开
    private String embryopieceType;
    // 放大比例，用逗号隔开
    private String enlargeScale;

}
