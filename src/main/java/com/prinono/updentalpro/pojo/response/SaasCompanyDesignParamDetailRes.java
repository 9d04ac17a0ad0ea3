/*
 * Response object for a design parameter set: a name, a design software code, semicolon-separated
 * material ids, a tooth shape, several millimetre clearances, a design preference script, and
 * nested entries that reuse the request type AddSaasCompanyDesignParamDetail.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.request.AddSaasCompanyDesignParamDetail;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so the nested
 * list also counts toward equality.
 */
@Data
public class SaasCompanyDesignParamDetailRes {
    private Long id;
    /**
     * 设计参数名
     */
    private String designParamName;

    /**
     * 设计软件(1-上铠系列(播磨屋),2-皓视界系列(益挺),3-智齿360(益维),4-呈数单冠软件,5-CERECLink,6-D900,7-EZ3D,8-爱盖三维,9-博恩登特,10-朗视)
     */
    private Integer designSoftware;

    /**
     * 材料id(关联系统材料表id),多个用;号分隔
     */
    private String sysMaterialIds;

    /**
     * 牙型
     */
    private String toothShape;

    /**
     * 前牙/mm
     */
    private BigDecimal frontTooth;

    /**
     * 后牙/mm
     */
    private BigDecimal backTooth;

    /**
     * 咬合面节星间隙/mm
     */
    private BigDecimal occluCutting;

    /**
     * 邻牙间隙/mm
     */
    private BigDecimal adjacentToothCutting;

    /**
     * 悬空部间隙/mm
     */
    private BigDecimal ponticCutting;

    /**
     * 设计偏好(插入脚本)
     */
    private String designLike;

    /**
     * 冠桥材料id
     */
    private List<AddSaasCompanyDesignParamDetail> saasCompanyDesignParamDetails;
}
