/*
 * Style settings whose defaults come from the field initializers: extendOffset 0.15,
 * interfaceDrill true, interfaceUndercut false, marginOffset and offsetAngle zero, and
 * edgeAdhesiveWidth null until set.
 */
package com.prinono.updentalpro.pojo.response.design;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class StyleEntity implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 扩展偏移
     * 0.15
     */
    private BigDecimal extendOffset = new BigDecimal("0.15");

    /**
     * 完整牙弓展示对象与模型的交界面开启校准
     * true
     */
    private Boolean interfaceDrill = true;

    /**
     * 完整牙弓展示对象与模型的交界面不开启校准
     * false
     */
    private Boolean interfaceUndercut = false;

    /**
     * 边缘偏移
     * 0
     */
    private BigDecimal marginOffset = BigDecimal.ZERO;

    /**
     * 偏移角度
     * 0
     */
    private BigDecimal offsetAngle = BigDecimal.ZERO;

    /**
     * 边缘封闭宽度
     */
    private BigDecimal edgeAdhesiveWidth = null;

}
