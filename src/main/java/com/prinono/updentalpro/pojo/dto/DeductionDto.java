package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class DeductionDto {
    private Long productId;
    // 扣除数量
    private Integer deductionQuantity;
}
