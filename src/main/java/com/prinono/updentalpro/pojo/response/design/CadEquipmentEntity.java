package com.prinono.updentalpro.pojo.response.design;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 设计参数中的加工设备
 */
@Data
public class CadEquipmentEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;
    /**
     * 加工方式
     */
    private Integer milling;
    /**
     * 钻针类型
     */
    private Integer drillType;
    /**
     * 钻针半径(单位 mm)
     */
    private BigDecimal drillRadius;
}
