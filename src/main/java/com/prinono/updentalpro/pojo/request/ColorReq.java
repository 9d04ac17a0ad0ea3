/*
 * Request object describing a named color as a list of zones, each with start and end color
 * entries, a gradient flag and a percentage; javax.validation @NotNull marks the required fields.
 */
package com.prinono.updentalpro.pojo.request;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ColorReq {

    private Integer id;
    @NotNull(message = "颜色名称不能为空")
    private String name;
    @NotNull(message = "颜色区间列表不能为空")
    private List<ColorZoneReq> colors;

    /**
     * 颜色区间
     */
    @Data
    public static class ColorZoneReq {

        /**
         * 区间号
         */
        @NotNull(message = "区间号不能为空")
        private Integer zone;

        /**
         * 开始色号
         */
        @NotNull(message = "开始色号RGB不能为空")
        private ColorInfoReq startColorInfo;

        /**
         * 结束色号
         */
        @NotNull(message = "结束色号RGB不能为空")
        private ColorInfoReq endColorInfo;

        /**
         * 是否渐变
         */
        @NotNull(message = "是否渐变标识不能为空")
        private Boolean isGradualChange;

        /**
         * 百分比
         */
        @NotNull(message = "百分比不能为空")
        private Double percentage;

    }

    /**
     * One color entry used as a zone's start or end; id and colorType carry no null check.
     */
    @Data
    public static class ColorInfoReq {

        private Integer id;
        /**
         * 色号名称
         */
        @NotNull(message = "色号名称不能为空")
        private String colorName;
        /**
         * 色号类型
         */
        private Integer colorType;
        /**
         * 色号RGB
         */
        @NotNull(message = "结束色号RGB不能为空")
        private String colorRgb;

    }

}
