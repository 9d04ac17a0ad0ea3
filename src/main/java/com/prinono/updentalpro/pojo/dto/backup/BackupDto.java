/*
 * Carries one order's backup payload, made up of the main order, its style units and model files,
 * with both change flags starting true.
 */
package com.prinono.updentalpro.pojo.dto.backup;

import java.util.List;

import lombok.Data;

@Data
public class BackupDto {
    private String orderNum;
    private BackupOrderDto mainOrder;      //mian order信息
    private Boolean styleUnitChange = true;
    private Boolean modelFileChange = true;
    private List<BackupStyleUnitDto> styleUnitList;
    private List<BackupModelDto> modelList;
}
