/*
 * One brand node of a tree, holding its specification children.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class BrandTreeResp {
    private Long brandId;
    @LanguageConvert(value = "FinishMaterial")
    private String brandName;
    /**
     * Initialised empty so callers can add children without a null check.
     */
    private List<SpecificationTreeResp> specificationChildren = new ArrayList<>();

}
