package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.List;

/**
 * 按色系分组的颜色
 */
@Data
public class ColorGroupResp {
    private Integer id;
    private String name;
    private List<ColorResponse> colors;
}
