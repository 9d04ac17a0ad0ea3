package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单的其他咬合关系
 */
@Data
public class OtherOccRelationsResp {
    private String occlusalRelationshipName;
    private List<OccRelationFiles> relationFiles;

    @Data
    public static class OccRelationFiles {
        private Long id;
        private String name;
        private Integer type;
        private Integer resource;
        private String cloudUrl;
        private String localUrl;
        private Long createTime;
        private String size;
        private Boolean isPreview;
        private String extension;
        /**
         * 矩阵
         */
        private List<BigDecimal> matrices;
        /**
         * 模型截图
         */
        private String picture;
    }
}
