/*
 * Response object that describes one blank by its size, material, color, batch, scale and
 * color-scheme data. Lombok's @Data generates its getters, setters, equals, hashCode and toString,
 * so it holds no logic of its own.
 */
package com.prinono.updentalpro.pojo.response.cam;

import com.prinono.updentalpro.pojo.dto.ColorschemeSummary;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class BlankData {

    /**
     * 规格
     */
    private String specification;

    /**
     * 类型
     */
    private Integer type;

    /**
     * 提供公司
     */
    private String provideCompanyName;

    /**
     * 高度
     */
    private BigDecimal height;

    /**
     * 材料名称
     */
    private String sysMaterialName;
    /**
     * 颜色名称
     */
    private String colorName;

    /**
     * 批次
     */
    private String batch;

    /**
     * 直径
     */
    private BigDecimal diameter;

    /**
     * 厚度
     */
    private BigDecimal thickness;

    /**
     * Boolean wrapper, so it can be null as well as true or false.
     */
    private Boolean hasSteps;

    /**
     * 放大倍率
     */
    private BigDecimal enlargeScale;

    /**
     * 色系总结
     */
    private ColorschemeSummary colorschemeSummary;

    /**
     * Plain-string summary name kept beside the colorschemeSummary object. Nothing here keeps the
     * two in step.
     */
    private String summaryName;
}
