/*
 * Chainable Lombok request holder that pairs install settings with a list of equipment entries.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.response.SysEquipmentResp;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class InstallConfigReq {
    private String languageCode;

    private  Boolean isServer = false;

    /**
     * Defaults to 3 when it is not set, and isServer likewise starts as false.
     */
    private Integer isOnlyOral = 3;

    private Integer currentStep;

    private List<SysEquipmentResp> ownedSysEquipments;
}
