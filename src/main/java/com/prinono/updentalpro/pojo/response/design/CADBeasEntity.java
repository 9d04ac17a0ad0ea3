/*
 * Data holder for one design unit's CAD parameters, serialized with fastjson and extended by the
 * coping and crown entities. Fastjson maps cadMaterial to the JSON key "material". The shoulder
 * field also carries a Jackson name, so both libraries use "shoulder". Lombok @Data generates
 * accessors for every instance field, including the package-private insertDirection.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.Setter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Data
public class CADBeasEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tooth;
    @JSONField(name = "desginUnitUuid")
    private String desginUnitUuid;
    @JSONField(name = "material")
    private CadMaterialEntity cadMaterial;
    @JSONField(name = "equipment")
    private CadEquipmentEntity equipment;
    @JSONField(name = "shoulder")
    @JsonProperty("shoulder")
    private ShoulderEntity shoulder;


    private String filename;
    // 模板类型
    @Setter
    private Integer templateType = 0;
    // insert put on teeth insert_direction
    List<BigDecimal> insertDirection;
}
