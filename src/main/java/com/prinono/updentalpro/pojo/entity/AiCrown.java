package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * AI冠生成扣量
 */
@Data
public class AiCrown {

    /**
     * ID
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * AI冠数量
     */
    private Integer aiCrownNumber;

    /**
     * 扣量
     */
    private Integer deductionQuantity;
}
