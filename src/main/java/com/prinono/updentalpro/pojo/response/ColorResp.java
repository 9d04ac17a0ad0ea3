package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 颜色返回
 *
 */
@Data
public class ColorResp {

    /**
     * 材料颜色id Long类型
     */
    private Long colorId;

    /**
     * 材料颜色 字符串
     */
    private String colorName;

    /**
     * 材料颜色 rgb json
     */
    private Object rgbJson;

}
