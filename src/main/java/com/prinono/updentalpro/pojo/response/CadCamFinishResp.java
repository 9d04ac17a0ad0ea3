/*
 * Describes one finish material with its system material id, name and class name, plus a set of
 * aliases.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.util.Set;

@Data
public class CadCamFinishResp {
    private Long finishMaterialId;
    @LanguageConvert(value = "FinishMaterial", linkFrom = "finishMaterialName")
    private String finishMaterialName;
    private Long sysMaterialId;
    private String sysMaterialName;
    @LanguageConvert(value = "SysMaterial", linkFrom = "sysMaterialId")
    private String materialClassName;
    /**
     * A Set, so repeated aliases collapse to one entry.
     */
    private Set<String> alias;

}
