package com.prinono.updentalpro.pojo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueueUploadDto {
    private Long orderId;
    // 待上传数量
    private Long count;
}
