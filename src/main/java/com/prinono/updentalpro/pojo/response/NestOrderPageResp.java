package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 排版订单列表信息
 */
@Data
public class NestOrderPageResp {
    private Integer status;
    private Integer type;
    /**
     * 名称（坯料批号）
     */
    private String name;
    /**
     * 模型数量
     */
    private Long modelCount;
    /**
     * 排版时间
     */
    private Long nestTime;
    /**
     * 排版图片
     */
    private String image;
    /**
     * 排版次数
     */
    private Integer nestCount;
    private String machineName;
}
