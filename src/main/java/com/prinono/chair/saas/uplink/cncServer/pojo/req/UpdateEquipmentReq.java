/*
 * Request naming one equipment, whose id validation requires, with an optional name and
 * Lombok-generated accessors.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class UpdateEquipmentReq {

    @NotNull
    private Long equipmentId;

    private String equipmentName;
}
