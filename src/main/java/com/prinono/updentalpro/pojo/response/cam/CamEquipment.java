/*
 * Serializable record of one CAM machine, with Lombok generating accessors, equals, hashCode and
 * toString.
 */
package com.prinono.updentalpro.pojo.response.cam;

import lombok.Data;

import java.io.Serializable;

@Data
public class CamEquipment implements Serializable {

    private Long equipmentId;

    private String equipmentName;

    private Long equipmentModelId;

    private String equipmentModel;

    private String version;

    /**
     * Boxed Boolean, so it can be null.
     */
    private Boolean isUpdate;

    /**
     * 磨床 设备序列号
     */
    private String Serial;

}
