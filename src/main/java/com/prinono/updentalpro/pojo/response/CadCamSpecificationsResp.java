package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Set;

@Data
public class CadCamSpecificationsResp {
    private Long id;
    private String specification;
    private Integer type;
    private String configJson;
    private Boolean isDelete;
    private BigDecimal height;
    private BigDecimal width;
    private BigDecimal length;
    private BigDecimal diameter;
    private Long finishMaterialId;
    private Long sysMaterialId;
    private Set<String> alias;
    private Integer count;
}
