package com.prinono.updentalpro.pojo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UseTimeReqDto {
    private Long up3dProductId;
}
