package com.prinono.updentalpro.pojo.dto.third;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ThirdSpecificationDto {
    /**
     * 规格
     */
    private String specification;
    private BigDecimal length;
    private BigDecimal width;
    private BigDecimal height;
}
