package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class CncUdpScanEquipmentDto {
    private String hardwareCode;
    private String model;
    private String subModel;
    private String status;
    private String cncMark;
    // 设备类型
    private Integer type;
}
