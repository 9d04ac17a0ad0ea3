/*
 * Request object carrying a Long id and twenty-one BigDecimal design values; Lombok's @Data
 * generates getters, setters, equals, hashCode and toString, so the object is mutable.
 */
package com.prinono.updentalpro.pojo.request;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class AddSaasCompanyDesignParamDetail {
    private Long saasCompanyDesignParamId;
    /**
     * Every measurement below is a BigDecimal, so decimal values stay exact, and any field left
     * unset stays null.
     */
    private BigDecimal gap;
    private BigDecimal edgeAdhesiveWidth;
    private BigDecimal extraGap;
    private BigDecimal theEdgeLevelWidth;
    private BigDecimal edgeOfTheTilt;
    private BigDecimal verticalEdgeAngle;
    private BigDecimal theDefaultMilling;
    private BigDecimal adhesiveGap;
    private BigDecimal extraAdhesiveGap;
    private BigDecimal distanceFromTheEdgeLine;
    private BigDecimal smoothDistance;
    private BigDecimal needleRadius;
    private BigDecimal needleCompensationSpacing;
    private BigDecimal theShoulderAreaGap;
    private BigDecimal occlusalAreaGap;
    private BigDecimal occlusalAreaSkewing;
    private BigDecimal clearanceSmoothingDistance;
    private BigDecimal radiusOfDrillHole;
    private BigDecimal edgeCompensation;
    private BigDecimal extraGapXaxis;
    private BigDecimal extraGapZaxis;
}
