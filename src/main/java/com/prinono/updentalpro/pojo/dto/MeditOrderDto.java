package com.prinono.updentalpro.pojo.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class MeditOrderDto {
    private Long createTime;
    private String patientName;
    // 备注
    private String note;
    private List<ToothDto> teeth = new ArrayList<>();

    @Data
    public static class ToothDto {
        private String toothNumber;
        private String repairType;
        private String material;
        private String color;
    }
}
