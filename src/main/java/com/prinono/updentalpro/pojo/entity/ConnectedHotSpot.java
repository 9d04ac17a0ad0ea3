/*
 * Record of a device's IP, the hotspot it joined and whether it is online, under an auto-assigned
 * id.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Setters return this, so calls can be chained; isConnect starts false until set.
 */
@Data
@Accessors(chain = true)
public class ConnectedHotSpot {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 设备IP
     */
    private String clientIp;

    /**
     * 设备接入热点名称
     */
    private String clientHotSpotName;

    /**
     * 设备是否在线
     */
    private Boolean isConnect = false;
}
