package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 外派订单回传的CAD模型
 */
@Data
public class ExpatriateFile {
    /**
     * 设计单元id
     */
    private Long styleUnitId;
    /**
     * 模型压缩包地址
     */
    private String url;
    /**
     * 预览图地址
     */
    private String pic;
    private String length;
    private String width;
    private String height;
    /**
     * 面积
     */
    private String area;
    /**
     * 周长
     */
    private String perimeter;
}
