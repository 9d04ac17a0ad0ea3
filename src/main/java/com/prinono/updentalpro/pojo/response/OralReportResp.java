package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 功能描述：口内诊断
 */
@Data
public class OralReportResp {
    /**
     * 标签
     */
    private String label;
    /**
     * 国际化标签
     */
    @LanguageConvert(value = "treatmentLabel", linkFrom = "labelKey")
    private String labelInternational;
    /**
     * 标签key
     */
    private String labelKey;
    /**
     * 备注
     */
    @LanguageConvert(value = "treatmentPlan", linkFrom = "labelKey")
    private String remark;
    /**
     * 描述
     */
    @LanguageConvert(value = "pathologicalDescription", linkFrom = "labelKey")
    private String des;
    /**
     * 口内诊断报告文件
     */
    private List<OralReportFileResp> oralReportFiles;

    /**
     * 文件
     */
    @Data
    public static class OralReportFileResp{
        /**
         * 文件路径
         */
        private String path;

        /**
         * 大小
         */
        private String size;

        /**
         * 名字
         */
        private String name;

        /**
         * 置信度
         */
        private BigDecimal predScore;

        /**
         * 口腔全景图多点标记的坐标信息
         */
        private List<BigDecimal> point;

        /**
         * 单点标定坐标点信息
         */
        private List<BigDecimal> matrices;

        /**
         * 颚：1-上颚 2-下颚 3-前牙 4-漱口水 5-后牙合1 6-后牙合2
         */
        private Integer jawType;
    }
}
