/*
 * Plain Lombok bean holding autoCamId with a machine id, silo number and jig id.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class UpdateCamEquipmentReq {

    private Long autoCamId;

    private Long machineId;

    private Integer silo;

    private Long jigId;
}
