/*
 * Extends Blank with matching fields, and its chained setters return the object itself.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.entity.Blank;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

@Data
@Accessors(chain = true)
public class AutoCamBlank extends Blank {
    /**
     * 削减模型面积
     */
    private BigDecimal reduceModelArea;

    /**
     * 是否匹配
     */
    private Boolean match = false;

    /**
     * 替代的虚拟物料
     */
    private Long virtualBlankId;

}
