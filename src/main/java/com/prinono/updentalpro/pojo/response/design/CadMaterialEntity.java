/*
 * Material limits for a design unit, read as the "material" object of CADBeasEntity. Fastjson
 * reads the JSON key "name" into materialName, and the chained setters return the same instance so
 * calls can be strung together.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
@Accessors(chain = true)
public class CadMaterialEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    @JSONField(name = "name")
    private String materialName;
    private Integer drop;
    private BigDecimal minThickness;
    private BigDecimal minConnectorArea;
    private BigDecimal minConnectorStrength;
}
