/*
 * Describes one quick-grinding entry for a machine as a mapped document. It holds the entry's id,
 * name, program and icon paths, the material and repair pairs and abutment sizes it applies to,
 * and an isExisted flag. Lombok supplies the accessors, and the class has no logic.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import lombok.Data;

import java.util.List;

/**
 * 快捷磨削
 */
@Data
public class Jig {
    /**
     * This document key comes from the AUTO strategy and is kept apart from jigId, which holds the
     * quick-grinding id itself.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 机器Id
     */
    private Long strategyMachineId;

    /**
     * 快捷磨削Id
     */
    private Long jigId;

    /**
     * 快捷磨削名称
     */
    private String jigName;

    /**
     * 快捷磨削程序路径
     */
    private String jigPath;

    /**
     * 快捷磨削图标
     */
    private String jigPicPath;

    /**
     * 材质和修复材料
     */
    private List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos;

    /**
     * 基台尺寸
     */
    private List<ShapeMaterialDto> shapeMaterialDtos;

    /**
     * 是否已存在
     */
    private Boolean isExisted;
}
