/*
 * Integer status values for equipment run state, doors, cleaner and pressure, with
 * Lombok-generated accessors.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import lombok.Data;

@Data
public class EquipmentLightResp {

    private Integer runStatus;

    private Integer saveDoor;

    private Integer cleaner;

    private Integer pressure;

    private Integer binDoor;

}
