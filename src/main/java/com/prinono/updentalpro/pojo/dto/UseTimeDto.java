package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class UseTimeDto {
    // 到期时间
    private Long endTime;
}
