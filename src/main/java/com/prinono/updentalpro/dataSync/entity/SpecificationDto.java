package com.prinono.updentalpro.dataSync.entity;

import lombok.Data;

import java.math.BigDecimal;

/**
 * config/material.json 中品牌下的预设规格, 复制为 Specification
 */
@Data
public class SpecificationDto {
    private Long id;
    private String specification;
    private Integer type;
    private String configJson;
    private BigDecimal height;
    private BigDecimal width;
    private BigDecimal length;
    private BigDecimal diameter;
    private BigDecimal holeDiameter;
    private BigDecimal volume;
    private String alias;
    private Boolean isDefault;
    private Boolean isSystem;
    private Boolean isExist = Boolean.TRUE;
    private Long cloudId;
}
