/*
 * One color zone whose RGB and type getters derive values from its start and end ColorInfo objects
 * rather than the stored fields.
 */
package com.prinono.updentalpro.pojo.entity;

import com.prinono.updentalpro.enums.ColorInfoTypeEnum;

import lombok.Data;

import java.util.Objects;

@Data
public class ColorZone {

    private Integer zone;

    private String startColorRgb;

    private ColorInfo startColorInfo;

    private String endColorRgb;

    private ColorInfo endColorInfo;

    private Boolean isGradualChange;

    private Double percentage;

    private Integer colorType;

    /**
     * The startColorRgb field is ignored here, and a null startColorInfo throws a
     * NullPointerException.
     */
    public String getStartColorRgb() {
        return startColorInfo.getColorRgb();
    }

    public String getEndColorRgb() {
        return endColorInfo.getColorRgb();
    }

    /**
     * If both colors have type 1, the result is 1; if the types differ, the result is the
     * CUSTOMIZE type.
     */
    public Integer getColorType() {
        return Objects.equals(startColorInfo.getColorType(), endColorInfo.getColorType()) ?
                startColorInfo.getColorType() : ColorInfoTypeEnum.CUSTOMIZE.type;
    }

}
