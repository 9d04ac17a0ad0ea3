package com.prinono.updentalpro.dataSync.entity;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 默认规格(按坯料形状分组的预设规格 json)
 */
@Data
public class SysSpecificationDto {
    private Long id;
    private String specification;
    private Integer type;
    private String configJson;
    private Long finishMaterialId;
    private BigDecimal height;
    private BigDecimal width;
    private BigDecimal length;
    private BigDecimal diameter;
    private BigDecimal holeDiameter;
    private String alias;
    private Boolean isDefault;
}
