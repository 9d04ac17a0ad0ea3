/*
 * List-entry response for one blank that holds every field of BlankData except hasSteps. It adds a
 * collet id, length, width, hole details and hardness, and, like BlankData, carries no logic.
 */
package com.prinono.updentalpro.pojo.response.cam;

import com.prinono.updentalpro.pojo.dto.ColorschemeSummary;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class BlankInfoListResp {

    /**
     * 规格型号
     */
    private String specification;

    /**
     * 类型ID
     */
    private Integer type;

    /**
     * 供应商厂商名称
     */
    private String provideCompanyName;

    /**
     * 材料名称
     */
    private String sysMaterialName;

    /**
     * 颜色名称
     */
    private String colorName;

    /**
     * 夹头ID
     */
    private Integer colletId;

    /**
     * 批次
     */
    private String batch;

    /**
     * 长度
     */
    private BigDecimal lngth;

    /**
     * 宽度
     */
    private BigDecimal width;

    /**
     * 厚度
     */
    private BigDecimal thickness;

    /**
     * 是否有孔
     */
    private Boolean isCenterHole;

    /**
     * 孔位置
     */
    private BigDecimal holePosition;

    /**
     * 放大倍率
     */
    private BigDecimal enlargeScale;

    /**
     * 固定孔直径大小
     */
    private BigDecimal holeDiameter;

    /**
     * 硬度
     */
    private BigDecimal hardness;

    /**
     * 色系总结
     */
    private ColorschemeSummary colorschemeSummary;

    /**
     * 色系总结名称
     */
    private String summaryName;

    /**
     * 直径
     */
    private BigDecimal diameter;

    /**
     * 高度
     */
    private BigDecimal height;
}
