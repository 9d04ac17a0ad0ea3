/*
 * Pairs one mill equipment id with a list of jig DTOs. Lombok @Data supplies the accessors.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.response.MillEquipmentJigDto;
import lombok.Data;

import java.util.List;

@Data
public class SaveMillEquipmentJigReq {

    private Long millEquipmentId;
    private List<MillEquipmentJigDto> jigs;
}
