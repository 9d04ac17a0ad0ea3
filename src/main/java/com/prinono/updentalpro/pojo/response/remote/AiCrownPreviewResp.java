package com.prinono.updentalpro.pojo.response.remote;

import lombok.Data;

import java.math.BigDecimal;

/**
 * AI牙冠的扫描及设计模型
 */
@Data
public class AiCrownPreviewResp {
    private Long id;
    private String name;
    /**
     * 模型类型
     */
    private Integer type;
    private String url;
    private String tooth;
    private BigDecimal heightSpecification;
    private BigDecimal lengthSpecification;
    private BigDecimal widthSpecification;
    private String designModelArea;
}
