package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.frame.workflow.WorkFlowParameter;

import java.math.BigDecimal;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 扫描文件上传
 */
@Data
public class ScanFileUploadReq {

    @NotNull
    @WorkFlowParameter(WorkFlowParameter.Parameter.orderId)
    private Long orderId;

    private String host;

    private List<ScanFile> scanFile;

    private List<BigDecimal> occDir;

    private List<BigDecimal> occCenter;

    private List<BigDecimal> buccalDir;

    private List<BigDecimal> labialDir;

    @Data
    public static class ScanFile {
        private String name;
        private Integer type;
        private Integer size;
        private String localUrl;
        private String cloudUrl;
        /**
         * 扫描后是否转换
         */
        private Integer scanAfterConversion;
    }
}
