/*
 * Lombok bean carrying a model id with new height, length and width values as BigDecimal.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 更新模型尺寸
 */
@Data
public class UpdateModelSpecificationReq {

    private Long modelId;

    private BigDecimal heightSpecification;

    private BigDecimal lengthSpecification;

    private BigDecimal widthSpecification;

}
