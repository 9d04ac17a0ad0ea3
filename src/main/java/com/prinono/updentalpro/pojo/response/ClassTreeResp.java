/*
 * Tree node for a material class, holding its id, name, image, brand children and an extra
 * material class name.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ClassTreeResp {

    private Long classId;
    @LanguageConvert(value = "SysMaterial", linkFrom = "classId")
    private String className;
    private String image;
    /**
     * Starts as an empty ArrayList, so brandChildren is non-null unless the generated setter
     * replaces it with null.
     */
    private List<BrandTreeResp> brandChildren = new ArrayList<>();
    /**
     * 额外返回材料的名称，给前端比较
     */
    private String materialClassName;

}
