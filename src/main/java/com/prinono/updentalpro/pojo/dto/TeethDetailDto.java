/*
 * Holds one tooth's restoration details: its position, restoration type, making method, color
 * scheme, material, hardness, missing-tooth flag and specification list.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.dataSync.entity.SysSpecificationDto;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * With chained accessors each setter returns this, so calls can be strung together as new
 * TeethDetailDto().setId(1L).setTooth(...).
 */
@Data
@Accessors(chain = true)
public class TeethDetailDto {

    private Long id;
    private String tooth;//牙位
    private Long styleType;//修复体类型编号
    private String repairTypeMsg;//修复体全称
    private Long finishMaterialId;// 制作方式
    private String finishMaterialName;//制作方式名称
    private Long colorId;// 颜色方案ID
    private String colorName;// 颜色方案名称
    private Long sysMaterialId;// 材料ID
    private String sysMaterialName;// 材料名称
    private Integer hardness;// 硬度
    private Boolean missTooth;// 是否缺牙
    private List<SysSpecificationDto> sysSpecificationDtos;
    private Integer ifGenre;//是否加工表型
}
