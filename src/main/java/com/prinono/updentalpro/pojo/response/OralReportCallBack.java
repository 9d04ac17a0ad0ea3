package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 云端AI口扫报告结果
 */
@Data
public class OralReportCallBack {
    /**
     * 状态 4 成功 5 失败
     */
    private Integer status;
    /**
     * 结果文件
     */
    private ReportFile file;

    @Data
    public static class ReportFile {
        private String path;
    }
}
