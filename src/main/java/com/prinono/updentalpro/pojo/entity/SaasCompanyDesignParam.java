/*
 * Holds one company's saved dental design settings as a mongo document: a name, a design software
 * code, material ids kept in one string, tooth shape, gap sizes as BigDecimal, a preference text,
 * creator and modifier audit fields and a delete flag.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.math.BigDecimal;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so a new
 * field needs no hand-written accessors; the id is marked for automatic assignment by the mongo
 * library.
 */
@Data
public class SaasCompanyDesignParam {

    /**
     * 此类id都为Long类型
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long    id;

    /**
     * 设计名称
     */
    private String designParamName;

    /**
     * 设计软件
     */
    private Integer designSoftware;

    /**
     * 材质id集合
     */
    private String sysMaterialIds;

    /**
     * 牙形
     */
    private String toothShape;

    /**
     * 前牙间隙
     */
    private BigDecimal frontTooth;

    /**
     * 后牙间隙
     */
    private BigDecimal backTooth;

    /**
     * 咬合间隙
     */
    private BigDecimal occluCutting;

    /**
     * 邻接面接触点间隙
     */
    private BigDecimal adjacentToothCutting;

    /**
     * 桥体间隙
     */
    private BigDecimal ponticCutting;

    /**
     * 喜好
     */
    private String designLike;

    /**
     * 创建时间
     */
    private Long gmtCreate;

    /**
     * 创建人id
     */
    private Long createUserId;

    /**
     * 修改时间
     */
    private Long gmtModified;

    /**
     * 修改人id
     */
    private Long modifiedUserId;

    /**
     * 是否删除
     */
    private Integer isDelete;

    /**
     * 公司id
     */
    private Long companyId;

}
