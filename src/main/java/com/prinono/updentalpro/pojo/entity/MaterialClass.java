/*
 * Holds one material class record as a mutable data object with a generated id, a translatable
 * name, decimal minimum limits, and availability and sort fields.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.math.BigDecimal;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class MaterialClass {
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    @LanguageConvert(value = "SysMaterial", linkFrom = "id")
    private String materialName;
    private Integer drop;
    private BigDecimal minThickness;
    private BigDecimal minConnectorarea;
    private BigDecimal minConnectorstrength;
    private String image;
    private Integer embryopieceType;
    private String enlargeScale;
    private Boolean isAvailable;
    private Integer sort;
}
