package com.prinono.updentalpro.pojo.request;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 修改口内诊断报告
 */
@Data
public class UpdateOralReportReq {

    private Long orderId;

    private List<OralReportGroupFile> groupFiles;

    @Data
    public static class OralReportGroupFile {
        private String label;
        private String labelInternational;
        private String remark;
        private String des;
        private List<OralReportFile> oralReportFiles;
    }

    @Data
    public static class OralReportFile {
        private String path;
        private String size;
        private String name;
        /**
         * 置信度
         */
        private BigDecimal predScore;
        private List<BigDecimal> point;
        private Integer jawType;
    }
}
