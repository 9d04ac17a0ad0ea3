/*
 * Plain data holder for a company design-parameter request; Lombok's @Data generates getters,
 * setters, equals, hashCode and toString from these fields.
 */
package com.prinono.updentalpro.pojo.request;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AddSaasCompanyDesignParam {
    private Long id;

    private String designParamName;

    private Integer designSoftware;

    private String sysMaterialIds;

    private String toothShape;

    private BigDecimal frontTooth;

    private BigDecimal backTooth;

    private BigDecimal occluCutting;

    private BigDecimal adjacentToothCutting;

    private BigDecimal ponticCutting;

    private String designLike;

    /**
     * Holds one nested detail object, not a collection, despite the plural field name.
     */
    private AddSaasCompanyDesignParamDetail saasCompanyDesignParamDetails;
}
