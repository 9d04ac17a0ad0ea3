package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class CamQueueDto {
    private Long equipmentId;
    private Long camId;
    private String camName;
    private Integer status;
    // 料仓code
    private Integer siloCode;
    private String batch;
    private Long gmtCreate;
}
