package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.enums.ColorInfoTypeEnum;
import com.prinono.updentalpro.pojo.entity.ColorZone;
import lombok.Data;

import java.util.List;
import java.util.Objects;

/**
 * 颜色返回
 */
@Data
public class ColorResponse {
    private Long id;
    /**
     * 颜色名称
     */
    private String name;
    /**
     * 颜色区间列表
     */
    private List<ColorZone> colors;

    /**
     * 色号类型：各区间色系一致时取该色系，否则为自定义
     */
    public Integer getColorType() {
        if (colors == null || colors.isEmpty()) {
            return ColorInfoTypeEnum.CUSTOMIZE.type;
        }
        Integer type = colors.get(0).getColorType();
        for (ColorZone zone : colors) {
            if (!Objects.equals(type, zone.getColorType())) {
                return ColorInfoTypeEnum.CUSTOMIZE.type;
            }
        }
        return type == null ? ColorInfoTypeEnum.CUSTOMIZE.type : type;
    }
}
