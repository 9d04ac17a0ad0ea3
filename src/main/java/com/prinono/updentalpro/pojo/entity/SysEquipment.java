package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

import java.util.List;

/**
 * 系统预设机床(config/sysEquipment.json)
 */
@Data
public class SysEquipment {

    // 系统机床id(负数)
    private Long id;

    private String name;

    // 机床类型 EquipmentTypeEnum
    private Integer equipmentType;

    private String picture;

    private String serial;

    // 可加工材质id
    private List<Long> availableMaterialIds;
}
