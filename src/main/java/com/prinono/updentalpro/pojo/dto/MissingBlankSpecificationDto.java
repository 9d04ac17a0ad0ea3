package com.prinono.updentalpro.pojo.dto;

import java.math.BigDecimal;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MissingBlankSpecificationDto {
    // 形状
    private Integer type;
    private BigDecimal length;
    private BigDecimal width;
    private BigDecimal height;
    // 牙高
    private BigDecimal teethHeight;
    // 龈高
    private BigDecimal gumHeight;
}
