/*
 * Holds the scan-initialisation result for one order: tooth-position parameters, flags for the
 * orthodontic, abutment, wax-pattern, screw-retained and opposing-jaw cases, split by upper and
 * lower jaw, plus the order's scanner parameters.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.ScanStyleUnitDto;
import com.prinono.updentalpro.pojo.entity.OrderScanner;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates the accessors, equals, hashCode and toString. Every flag is a wrapper type, so
 * it stays null, not false, until set.
 */
@Data
public class ScanInitRes {

    /**
     * 牙位参数
     */
    private List<ScanStyleUnitDto> toothList;

    /**
     * 是否展示特殊
     */
    private Integer showSpecial;

    /**
     * 是否进行分割比对
     */
    private Boolean judgeSegmentation;

    /**
     * 是否为正畸单
     */
    private Boolean isOrthoOrder;

    /**
     * 最终是否为上颌基台铣削
     */
    private Boolean isUpAbutment;

    /**
     * 最终是否为下颌基台铣削
     */
    private Boolean isDownAbutment;

    /**
     * 最终是否为上颌蜡型铣削
     */
    private Boolean isUpWaxStyle;

    /**
     * 最终是否为下颌蜡型铣削
     */
    private Boolean isDownWaxStyle;

    /**
     * 上颌订单是否螺丝固位
     */
    private Boolean isUpScrewRetained;

    /**
     * 下颌订单是否螺丝固位
     */
    private Boolean isDownScrewRetained;

    /**
     * 是否有对颌
     */
    private Boolean isContraJaw;

    /**
     * 正畸订单订单下的正畸项
     */
    private Integer orthoItem;

    /**
     * 扫描参数结果
     */
    private OrderScanner orderScanner;
}
