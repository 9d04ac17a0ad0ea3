package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class AiCrownQuantityDto {
    // 剩余数量
    private Integer quantity;
}
