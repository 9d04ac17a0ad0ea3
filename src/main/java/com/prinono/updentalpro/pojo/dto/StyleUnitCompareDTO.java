package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class StyleUnitCompareDTO {
    private String number;
    private Long repairType;
    private Long brandId;
}
