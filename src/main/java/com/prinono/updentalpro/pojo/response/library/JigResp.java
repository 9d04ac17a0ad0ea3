/*
 * Holds a jig's identity, type, axis lengths, Y count, reverse flag and side offsets, plus nested
 * lists of its heads and machine configurations.
 */
package com.prinono.updentalpro.pojo.response.library;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * Lombok names the boxed Boolean's accessors getIsReverse and setIsReverse, and equals compares
 * both nested lists element by element, order included.
 */
@Data
public class JigResp implements Serializable {
    /**
     * 夹具ID
     */
    private Integer id;

    /**
     * 夹具名称
     */
    private String name;

    /**
     * 夹具类型
     */
    private Integer type;

    /**
     * X轴长度
     */
    private BigDecimal jigX;
    /**
     * Z轴长度
     */
    private BigDecimal jigZ;

    /**
     * Y轴长度
     */
    private BigDecimal jigY;

    /**
     * Y轴数量
     */
    private Integer jigNumY;

    /**
     * 是否逆向
     */
    private Boolean isReverse;

    /**
     * 左侧偏移
     */
    private BigDecimal leftOffset;

    /**
     * 右侧偏移
     */
    private BigDecimal rightOffset;

    /**
     * 夹具头
     */
    private List<JigHeadResp> jigHeadResps;

    /**
     * 机床夹具关联表
     */
    private List<MachineJigConfigResp> machineJigConfigResps;
}
