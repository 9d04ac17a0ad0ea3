/*
 * Carries one milling blank's details for a response: the IDs of the blank, brand, material and
 * color, their names, and the specification, jig, shape, batch and alias. Lombok generates the
 * accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

/**
 * Two fields carry LanguageConvert markers: materialId with the SysMaterial key linked to
 * materialName, and brandName with the FinishMaterial key.
 */
@Data
public class NcMillBlankResp {
    /**
     * ncMillBlank.blank_id
     */
    private Long blankId;
    /**
     * ncMillBlank.brand_id
     */
    private Long brandId;
    /**
     * ncMillBlank.material_id
     */
    @LanguageConvert(value = "SysMaterial", linkTo = "materialName")
    private Long materialId;
    /**
     * ncMillBlank.brand_name
     */
    @LanguageConvert("FinishMaterial")
    private String brandName;
    /**
     * ncMillBlank.material_name
     */
    private String materialName;
    /**
     * ncMillBlank.specification
     */
    private String specification;
    /**
     * ncMillBlank.jig
     */
    private Integer jig;
    /**
     * ncMillBlank.shape
     */
    private Integer shape;
    /**
     * ncMillBlank.color_id
     */
    private Long colorId;
    /**
     * ncMillBlank.color_name
     */
    private String colorName;
    /**
     * ncMillBlank.batch
     */
    private String batch;
    /**
     * ncMillBlank.alias
     */
    private String alias;
}
