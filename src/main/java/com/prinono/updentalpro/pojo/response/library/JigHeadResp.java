/*
 * A serializable data holder for one jig head: its use shape, axis offsets and sizes, sort order,
 * and blank, milling, adapter and tailstock settings, with accessors generated by Lombok's @Data.
 */
package com.prinono.updentalpro.pojo.response.library;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class JigHeadResp implements Serializable {

    /**
     * 夹具头ID
     */
    private Integer id;

    /**
     * 夹具头使用形状
     */
    private String useShape;

    /**
     * X轴偏移
     */
    private BigDecimal offsetX;
    /**
     * Y轴偏移
     */
    private BigDecimal offsetY;
    /**
     * Z轴偏移
     */
    private BigDecimal offsetZ;

    /**
     * Head sizes per axis, declared X, Z, Y, which is the order toString prints them.
     */
    private BigDecimal jigHeadX;
    private BigDecimal jigHeadZ;
    private BigDecimal jigHeadY;

    /**
     * 排列顺序
     */
    private Integer sort;


    /**
     *  毛刺厚度
     */
    private BigDecimal blankEdgeOffset;

    /**
     *  能否铣削
     */
    private Boolean millable;

    /**
     *  棒料直径
     */
    private BigDecimal blankDiameter;


    /**
     *  是否需要辅助夹爪
     */
    private Boolean requireAdapter;

    /**
     *  辅助夹爪Id
     */
    private Integer adapterId;

    /**
     *  尾座夹持标志
     */
    private Boolean tailstockGripping;

    /**
     *  尾座夹持长度
     */
    private BigDecimal tailstockGrippingLength;
}
