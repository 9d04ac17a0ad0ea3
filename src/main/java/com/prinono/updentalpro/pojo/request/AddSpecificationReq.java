package com.prinono.updentalpro.pojo.request;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AddSpecificationReq {

    private Long id;

    private BigDecimal height;

    private BigDecimal width;

    private BigDecimal length;

    /**
     * 直径
     */
    private BigDecimal diam;

    /**
     * 孔直径
     */
    private BigDecimal holeDiam;

    /**
     * 别名
     */
    private String alias;
}
