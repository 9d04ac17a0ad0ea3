/*
 * Carries one CAM entry's settings as a plain data holder: its NC files, blank count, and the
 * machine and jig chosen for it, each with local and cloud ids.
 */
package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString from all fields.
 */
@Data
public class ThirdCamDto {
    private Long id;

    private String camName;

    private Integer toothNum;

    private Integer type;

    private List<CallBackNcFileDto> ncFiles;

    private String area;

    private Integer usableBlanks;

    private String image;

    private Integer gmtCreate;

    private Integer gmtModified;

    private Boolean isExhausted;

    private Long strategyMachineId;

    private Integer strategyMachineCloudId;

    private String strategyMachineName;

    private String strategyMachineType;

    private String strategyMachineModelCode;

    private Integer silo;

    private Long strategyJigId;

    private Integer strategyJigCloudId;

    private String jigName;
}
