/*
 * Carries the settings for AI crown generation as a Lombok data class with chained setters, so
 * each setter returns the object; adjacentArea starts as "mid".
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AICrownGenerateParameterDto {

    private String adjacentToothDistance;

    private String occlusalDistance;

    private Integer isHaveUndercut;

    private String minThickness;

    private String gap;

    private Float extendOffset;

    private Float interfaceDrill;

    private Float marginOffset;

    private Integer offsetAngle;

    private Boolean isSmoothStitch;
    // 缝合宽度
    private Float stitchWidth;
    // 缝合比例
    private Float stitchRatio;

    private String adjacentArea="mid";

}
