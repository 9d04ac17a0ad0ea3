/*
 * Document entity for a Mongo store mapped through the com.anwen.mongo annotations, holding one
 * set of decimal design parameters plus a Long reference id and audit fields, with Lombok
 * generating accessors, equality and toString.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.math.BigDecimal;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SaasCompanyDesignParamDetail {

    /**
     * AUTO tells the mapping library to generate the id itself.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long saasCompanyDesignParamId;

    /**
     * Starting at zero keeps the defaulted decimals non-null on a fresh instance.
     */
    private BigDecimal gap = BigDecimal.ZERO;

    private BigDecimal edgeAdhesiveWidth = BigDecimal.ZERO;

    private BigDecimal extraGap = BigDecimal.ZERO;

    private BigDecimal theEdgeLevelWidth = BigDecimal.ZERO;

    private BigDecimal edgeOfTheTilt = BigDecimal.ZERO;

    private BigDecimal verticalEdgeAngle = BigDecimal.ZERO;

    private BigDecimal theDefaultMilling = BigDecimal.ZERO;

    private BigDecimal adhesiveGap = BigDecimal.ZERO;

    private BigDecimal extraAdhesiveGap = BigDecimal.ZERO;

    private BigDecimal distanceFromTheEdgeLine = BigDecimal.ZERO;

    private BigDecimal smoothDistance = BigDecimal.ZERO;

    private BigDecimal needleRadius = BigDecimal.ZERO;

    private BigDecimal needleCompensationSpacing = BigDecimal.ZERO;

    private BigDecimal theShoulderAreaGap = BigDecimal.ZERO;

    private BigDecimal occlusalAreaGap = BigDecimal.ZERO;

    private BigDecimal occlusalAreaSkewing = BigDecimal.ZERO;

    private BigDecimal clearanceSmoothingDistance = BigDecimal.ZERO;

    private BigDecimal radiusOfDrillHole = BigDecimal.ZERO;

    private BigDecimal edgeCompensation = BigDecimal.ZERO;

    /**
     * Unlike the fields above, both axis values have no default and stay null until set.
     */
    private BigDecimal extraGapXaxis;

    private BigDecimal extraGapZaxis;
    private Integer isDelete;
    private Long gmtCreate;
    private Long createUserId;
    private Long gmtModified;
    private Long modifiedUserId;

}
