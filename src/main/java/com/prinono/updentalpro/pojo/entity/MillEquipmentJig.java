/*
 * Describes one jig on a milling device. It links a jig id to a device id and carries the jig's
 * name, path, picture path and existence flag. Two lists relate restoration materials and part
 * materials to that jig.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import com.prinono.updentalpro.pojo.response.library.ShapeMaterialDto;
import lombok.Data;

import java.util.List;

/**
 * The setters here return void and cannot be chained, unlike the log entities.
 */
@Data
public class MillEquipmentJig {
    /**
     * 主键id
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 夹具id
     */
    private Long jigId;

    /**
     * 设备id
     */
    private Long millEquipmentId;

    /**
     * 夹具名称
     */
    private String jigName;

    /**
     * 夹具位置
     */
    private String jigPath;

    /**
     * 夹具图片
     */
    private String jigPicPath;

    /**
     * 是否存在
     */
    private Boolean isExisted;

    //修复体材料关系
    private List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos;

    //零件材料关系
    private List<ShapeMaterialDto> shapeMaterialDtos;

    /**
     * A boxed Integer, so it stays null until set and must be checked before unboxing.
     */
    private Integer count;


}
