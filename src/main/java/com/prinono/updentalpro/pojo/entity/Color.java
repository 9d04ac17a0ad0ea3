package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

/**
 * 颜色方案
 */
@Data
public class Color {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 颜色名称
    private String name;

    // 颜色区间列表
    private List<ColorZone> colors;

    private Integer isExist;
}
