package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class SimpleEncryptDto {
    private Long staffId;
    private Long tradeId;
    private Integer type;
}
