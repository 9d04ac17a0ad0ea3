/*
 * Mutable Lombok data holder for one CAM item's size, hole, hardness, scaling, color and material
 * choices, carrying both display names and numeric ids; @Data generates getters, setters, equals
 * and hashCode.
 */
package com.prinono.updentalpro.pojo.dto;

import java.math.BigDecimal;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CamDetailSpecificationDto {
    private Integer colletId;
    private String alias;
    private BigDecimal length;
    private BigDecimal width;
    private BigDecimal height;
    private BigDecimal diameter;
    private BigDecimal holeDiameter;
    private Integer hardness;
    private Boolean isCenterHole;
    private BigDecimal holePosition;
    private Boolean hasSteps;
    private String specification;
    /**
     * A single enlargeScale and separate X, Y and Z scales are stored side by side;
     * isUniformScaling is only a flag, and nothing in this class keeps these values consistent.
     */
    private BigDecimal enlargeScale;
    private Boolean isUniformScaling;
    private BigDecimal enlargeScaleX;
    private BigDecimal enlargeScaleY;
    private BigDecimal enlargeScaleZ;
    private String colorName;
    private String materialName;
    private Long userMaterialId;
    private String finishMaterialName;
    private Long specificationId;
    private Long sysMaterialId;
    private Long finishMaterialId;
    private Long colorId;
    private Long modelId;
}
