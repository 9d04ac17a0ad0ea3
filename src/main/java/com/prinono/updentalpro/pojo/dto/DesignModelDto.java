/*
 * Holds one design model's fields, with chainable Lombok accessors, and tags three fields with
 * LanguageConvert attributes.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok generates getters, setters, equals, hashCode and toString; chain = true makes each setter
 * return this, so calls can be chained.
 */
@Data
@Accessors(chain = true)
public class DesignModelDto {


    private Long id;

    private String patientName;

    private String cloudUrl;

    private Integer type;

    private String name;

    private String sourcePath;

    private String height;

    private Long colorId;

    private String colorName;

    /**
     * The annotation pairs key "styleType" with the styleTypeName field through linkTo.
     */
    @LanguageConvert(value = "styleType", linkTo = "styleTypeName")
    private Integer repairType;

    private String styleTypeName;

    private String number;

    private Integer defaultEmbType;

    private Integer status;

    private Long brandId;

    @LanguageConvert(value = "FinishMaterial")
    private String brandName;

    private String enlargeScale;

    private Long gmtCreate;

    private Integer process;

    private Long materialId;

    /**
     * Unlike repairType, this uses linkFrom, naming materialId.
     */
    @LanguageConvert(value = "SysMaterial", linkFrom = "materialId")
    private String materialName;

    private Integer embryopieceType;

    private String designImage;

    private String extension;

    /**
     * Every new instance starts with these defaults until a setter replaces them.
     */
    private Boolean isPreview = true;

    private String picName = "milky-white";

    private Integer silo;

    private Integer ifGenre;

}
