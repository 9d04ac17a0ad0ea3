package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ChairSimpleEncrypDto {
    private Long staffId;
    private Long tradeId;
    private Integer type;
}
