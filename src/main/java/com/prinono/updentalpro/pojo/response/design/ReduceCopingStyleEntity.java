/*
 * Carries the output settings of a reduce-coping design on top of the fields inherited from
 * StyleEntity, with Lombok's @Data generating accessors, equals, hashCode and toString. All fields
 * are boxed or BigDecimal, so any setting left unset stays null.
 */
package com.prinono.updentalpro.pojo.response.design;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 减底设计输出
 */
@Data
public class ReduceCopingStyleEntity extends StyleEntity implements Serializable {

    /**
     * Explicit serialization id; Java serialization compares it when reading an object back, so
     * changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    // 减底高度
    private BigDecimal height;

    // 均匀偏移
    private Boolean isUniformOffset;
    /* 是否带转角以下倒凹与转角以上脱套 */
    private Boolean interfaceDrill;
    /* 基牙带转角以下倒凹 */
    private Boolean interfaceUndercut;
    /* 边缘线偏移角度 */
    private BigDecimal marginOffsetAngle;
    /* 界面距离边缘线 */
    private BigDecimal interfaceDistMargin;
    /* 厚度 */
    private BigDecimal thickness;
    /* 舌侧减龈厚度 */
    private BigDecimal reduceCopingLingual;
    /* 唇（颊）侧减面厚度 */
    private Double reduceCopingFace;
    /* 近远中减面厚度 */
    private BigDecimal reduceCopingNearfar;
    /* 牙合面减面厚度 */
    private BigDecimal reduceCopingOcclu;
    /* 冠 龈端减面厚度 */
    private BigDecimal reduceCopingGum;
    /* 龈 端减面厚度 */
    private BigDecimal reduceCopingGingiva;

}
