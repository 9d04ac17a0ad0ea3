package com.prinono.updentalpro.pojo.response.design;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 肩台参数
 */
@Data
public class ShoulderEntity implements Serializable {
    /**
     * Fixed serial version; changing it makes Java deserialization reject instances written with
     * this value, so keep it unless the stored form is meant to become incompatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 肩台层厚度(单位 mm)
     */
    private BigDecimal interfaceShoulder = new BigDecimal("0.04");
    /**
     * 基牙颈部偏移(单位 mm)
     */
    private BigDecimal interfaceValue = new BigDecimal("0.06");
    /**
     * 基牙颈部偏移：在X 方向偏移(单位 mm)
     */
    private BigDecimal interfaceValueXaxis = null;
    /**
     * 基牙颈部偏移: 在z 方向偏移(单位 mm)
     */
    private BigDecimal interfaceValueZaxis = null;

    /**
     * 需要平滑基牙或桥体的接面边缘的区域宽度(单位 mm)
     */
    private BigDecimal interfaceDistSmooth = new BigDecimal("0.02");
    /**
     * 对颌牙齿 切割距离(单位 mm)
     */
    private BigDecimal occluCutting = new BigDecimal("0.5");
    /**
     * 相邻牙齿 切割距离(单位 mm)
     */
    private BigDecimal adjacentToothCutting = new BigDecimal("0.02");
    /**
     * 前后邻牙 切割距离(单位 mm)
     */
    private BigDecimal frontTooth = new BigDecimal("0.5");
    /**
     * Cutting distance for the back adjacent tooth in mm, paired with frontTooth; both default to
     * 0.5, so front and back neighbours are cut alike unless set separately.
     */
    private BigDecimal backTooth = new BigDecimal("0.5");
    /**
     * 桥体切割距离(单位 mm)
     */
    private BigDecimal ponticCutting = BigDecimal.ZERO;

    /**
     * 是否使用腭杆
     */
    private Boolean bandUse = false;
    /**
     * 腭杆槽离轴面的偏移量 (mm)
     */
    private BigDecimal needleOffset = null;
    /**
     * 是否检测接面内凹
     */
    private Boolean interfaceUndercut = true;
    /**
     * 是否计算基牙预备体钻针无法触及区域
     */
    private Boolean interfaceDrill = true;
    /**
     * 咬合面偏移值(默认为0.06)
     */
    private BigDecimal interfaceOcclu = new BigDecimal("0.06");
    /**
     * 咬合面延伸量(默认为0.02mm)
     */
    private Float offsetOcclu = 0.02F;
    /**
     * 蜡型超出基牙预备体的颈缘线安全距离(默认值为 0.5mm)
     */
    private BigDecimal interfaceDistMargin = new BigDecimal("0.5");
}
