/*
 * Serializable Lombok holder for one CAM equipment unit's id, name, model, version and serial.
 */
package com.prinono.updentalpro.pojo.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CamEquipmentDto implements Serializable {
    private Long equipmentId;

    private String equipmentName;

    private Integer equipmentModelId;

    private String equipmentModel;

    private String version;

    /**
     * Starts as true, unlike the other fields, which start null.
     */
    private Boolean isUpdate = true;

    private String serial;

}
