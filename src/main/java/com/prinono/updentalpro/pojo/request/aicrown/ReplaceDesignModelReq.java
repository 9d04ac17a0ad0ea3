/*
 * Replaces a design model, found by id, with a new url, BigDecimal height, length and width
 * specifications, and an area string.
 */
package com.prinono.updentalpro.pojo.request.aicrown;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ReplaceDesignModelReq {
    private Long id;
    private String url;
    private BigDecimal heightSpecification;
    private BigDecimal lengthSpecification;
    private BigDecimal widthSpecification;
    private String designModelArea;
}
