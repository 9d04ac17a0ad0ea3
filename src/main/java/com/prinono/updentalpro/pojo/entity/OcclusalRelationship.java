package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.List;

/**
 * 咬合关系
 */
@Data
public class OcclusalRelationship {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    // 咬合关系名称
    private String occlusalRelationshipName;

    // 咬合关系中各文件的对齐矩阵
    private List<OcclusalRelationshipDTO> occlusalRelationshipList;

    private Boolean isExist;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OcclusalRelationshipDTO {

        private Long fileId;

        private String fileName;

        // 4x4 矩阵
        private List<BigDecimal> matrices;
    }
}
