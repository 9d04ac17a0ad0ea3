/*
 * Describes one material class in a blank listing: its id, its name and a list of brand entries.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The LanguageConvert annotation names materialClassId as a string, so renaming that field also
 * needs this linkFrom value changed; brands starts as an empty list.
 */
@Data
public class PageBlankMaterialResp {

    /**
     * 材质种类Id
     */
    private Long materialClassId;

    /**
     * 材质种类
     */
    @LanguageConvert(value = "SysMaterial", linkFrom = "materialClassId")
    private String materialClassName;

    /**
     * 品牌列表
     */
    private List<PageBlankBrandResp> brands = new ArrayList<>();

}
