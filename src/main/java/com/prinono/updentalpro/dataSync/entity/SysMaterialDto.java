/*
 * Mirrors SysMaterial field by field as a plain carrier with no mapping annotations, and Lombok
 * generates chained accessors. Here embryopieceType is a single Integer, while the entity keeps a
 * comma-separated String, so copying between the two types needs a conversion.
 */
package com.prinono.updentalpro.dataSync.entity;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

@Accessors(chain = true)
@Data
public class SysMaterialDto {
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
     *  图片地址
     */
    private String image;
    // 胚体类型
    private Integer embryopieceType;
    // 放大比例，用逗号隔开
    private String enlargeScale;
}
