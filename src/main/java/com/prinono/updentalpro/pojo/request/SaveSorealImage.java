package com.prinono.updentalpro.pojo.request;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 保存口内诊断报告图片及模型
 */
@Data
public class SaveSorealImage {

    private Long oralReportId;

    private List<SaveSorealImageFile> file;

    @Data
    public static class SaveSorealImageFile {

        /**
         * 文件类型(3->诊断图片 4->上颌模型 5->下颌模型)
         */
        private Integer type;

        private String name;

        private String size;

        private String path;

        /**
         * 模型截图
         */
        private String oralPicture;

        /**
         * 置信度
         */
        private BigDecimal predScore;

        private String label;

        private String labelInternational;

        private String remark;

        private String des;

        private List<BigDecimal> point;

        private List<BigDecimal> matrices;

        private Integer jawType;
    }
}
