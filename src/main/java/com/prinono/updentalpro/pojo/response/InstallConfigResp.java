/*
 * Chainable Lombok response of install configuration, whose defaults hold until a setter replaces
 * them.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class InstallConfigResp {

    private Boolean isGuide = true;
    private Integer currentStep = 1;
    private String languageCode = "zh-cn";
    private Boolean isServer = false;
    /**
     * An Integer flag defaulting to 1, unlike the Boolean fields.
     */
    private Integer isOnlyOral = 1;
    private List<SysEquipmentResp> ownedSysEquipments;
    /**
     * This field and openSoreal have no default and stay null unless set.
     */
    private Integer enableFullMouth;
    private Boolean openSoreal;
}
