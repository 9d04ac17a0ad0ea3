package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.math.BigDecimal;

/**
 * up3d 坯料规格
 */
@Data
public class SysSpecification {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String specification;

    private Integer type;

    private String configJson;

    private BigDecimal height;

    private BigDecimal width;

    private BigDecimal length;

    private BigDecimal holeDiameter;

    // 所属品牌(成品材料)
    private Long finishMaterialId;

    private Boolean isDefault;

    private String alias;

    private Boolean isSystem;

    private Long cloudId;

    // up3d 中 true 表示有效
    private Boolean isDelete;
}
