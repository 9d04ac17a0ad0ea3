package com.prinono.updentalpro.pojo.dto.third;

import lombok.Data;

import java.util.List;

/**
 * 设备数据
 * MES   设备类型 ID  MachineTypes  IsDelete=0
 */
@Data
public class ThirdMachineDto {
    /**
     * Local key, distinct from machineCloudId, which holds the MES device type ID.
     */
    private Long id;
    /**
     * MES   设备类型 TypeName
     */
    private String machineType;

    /**
     * MES   设备类型 Code
     */
    private String machineCode;

    /**
     * MES   设备类型 ID
     */
    private Integer machineCloudId;

    /**
     * 设备明细
     */
    private List<ThirdJigDto> jigs;

    /**
     * Separate from machineType, which holds the MES TypeName.
     */
    private String machineName;

}
