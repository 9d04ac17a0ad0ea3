package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * enlargeScale is kept as text such as "1.04", so parse it before any arithmetic.
 */
@Data
public class FinishMaterial {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 原材料名字
     */
    private String name;

    private Integer hardness;

    /**
     * 放大比例可以，如 1.04
     */
    private String enlargeScale;


    /**
     * 是否有 step 阶段
     */
    private Boolean hasStep;

    /**
     * 该参数为毛坯文件夹中 毛坯 ID 便于同步时对应云端数据
     */
    private Long sysMaterialId;

    /**
     * 性质（0 硬材料 蜡 1非硬材料 蜡 2 硬 PMMA  3软 PMMA  4研磨 PMMA  5 PEEK 氧化锆 有机玻璃 6 ST 锻造钛 7 ST 锻造钴铬合金 8 ST 立方氧化锆 9 ST 3D 打印）
     */
    private Integer type;

    /**
     * 是否为系统内置数据
     */
    private Boolean isSystem;

    /**
     * 是否为常用数据
     */
    private Boolean isCommonUse = true;

    /**
     * Like isCommonUse and needSync, this starts true on every new instance unless set otherwise.
     */
    private Boolean isDelete = true;

    private Long gmtModified;

    /**
     * 本地数据是否需要同步到云端,true 需要新增/修改 , false 需要删除
     */
    private Boolean needSync = true;

    /**
     * 云端主键 id
     */
    private Long cloudId;

}
