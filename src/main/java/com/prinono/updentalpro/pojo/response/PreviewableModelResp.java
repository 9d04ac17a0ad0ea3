package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.BaseFileDto;
import com.prinono.updentalpro.pojo.dto.Ini;
import lombok.Data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 按分组的可预览模型
 */
@Data
public class PreviewableModelResp {
    /**
     * 分组类型
     */
    private Integer groupType;
    /**
     * 上传状态
     */
    private Integer uploadStatus;
    /**
     * 牙颌类型
     */
    private Integer teethType;
    private Boolean isPreview;
    private List<ModelDto> models = new ArrayList<>();

    /**
     * 分组内模型的最大创建时间
     */
    public Long getMaxCreateTime() {
        return models == null ? 0L : models.stream().map(ModelDto::getCreateTime)
                .filter(Objects::nonNull).max(Long::compare).orElse(0L);
    }

    @Data
    public static class ModelDto {
        private Long id;
        private String name;
        private Integer type;
        private Integer resource;
        private String cloudUrl;
        private String localUrl;
        private Long createTime;
        private String size;
        private Ini ini;
        /**
         * 扩展文件
         */
        private BaseFileDto extensionFile;
        /**
         * 步数
         */
        private Integer step;
        /**
         * 截图名称
         */
        private String picName;
        /**
         * 模型截图
         */
        private String picture;
        private String extension;
        private Integer outerStartIndex;
        private String toothNumber;
        /**
         * 咬合矩阵
         */
        private List<BigDecimal> matrices;
        private Boolean isPreview;
    }
}
