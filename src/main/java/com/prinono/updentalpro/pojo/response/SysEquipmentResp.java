package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import lombok.Data;

import java.util.List;

/**
 * 系统机床
 */
@Data
public class SysEquipmentResp {
    private Long id;
    private String name;
    private Integer equipmentType;
    private String picture;
    private String serial;
    /**
     * 可加工材质
     */
    private List<SysMaterialDto> availableMaterials;
}
