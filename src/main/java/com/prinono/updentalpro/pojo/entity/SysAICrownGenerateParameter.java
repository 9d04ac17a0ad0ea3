/*
 * Parameter bundle for AI crown generation. Lombok's chained accessors make each setter return
 * this, so several values can be set in one expression.
 */
package com.prinono.updentalpro.pojo.entity;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Only adjacentArea starts with a default ("mid"); every other field is boxed and stays null until
 * set. Distances and compensations are strings, while offsets are floats.
 */
@Data
@Accessors(chain = true)
public class SysAICrownGenerateParameter {
    /** 是否有倒凹 */
    private Integer isHaveUndercut;
    /** 铲抠距离 */
    private String occlusalDistance;
    /** 邻接距离 */
    private String adjacentToothDistance;
    /** 铲抠补偿 */
    private String gap;
    /** 最小补偿 */
    private String minThickness;
    /** 咬合接触 */
    private Integer type;
    /** 肩台toOcc偏移 */
    private Float extendOffset;
    /** 接触面掏空 */
    private Float interfaceDrill;
    /** 外扩偏移 */
    private Float marginOffset;
    /** 肩台offsetAngle */
    private Integer offsetAngle;
    /** 是否光滑 */
    private Boolean isSmoothStitch;
    /** 接触面直径大小 */
    private Float stitchWidth;
    /** 接触面向邻面方向偏移的距离直径的百分比 */
    private Float stitchRatio;
    /** 咬合面接触区域，默认 mid */
    private String adjacentArea = "mid";
}
