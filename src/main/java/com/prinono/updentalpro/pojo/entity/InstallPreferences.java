/*
 * Stores one installation's preferences as a mapped document: language, whether it runs as the
 * server, which of intraoral scanning and impression milling is supported, the install step
 * reached, owned equipment and full-mouth support. New instances default to not being a server and
 * to isOnlyOral 3, which means neither is supported.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.pojo.response.SysEquipmentResp;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * Lombok generates the accessors, and chain = true makes each setter return this, so new
 * InstallPreferences().setIsServer(true).setCurrentStep(2) builds the object in one expression.
 */
@Data
@Accessors(chain = true)
public class InstallPreferences {
    /**
     * The AUTO strategy of the mapping library fills this id.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    /**
     * 用户语言
     */
    private String languageCode;

    /**
     * 是否为服务端，默认false
     */
    private Boolean isServer = false;

    /**
     * 仅口内，仅印模钻
     * 0=仅口内；1=仅印模钻；2=都支持；3=都不支持
     */
    private Integer isOnlyOral = 3;

    /**
     * 安装步骤
     */
    private Integer currentStep;

    /**
     * 拥有的硬件
     * @see com.prinono.updentalpro.pojo.response.SysEquipmentResp
     */
    private List<SysEquipmentResp> ownedEquipments;

    /**
     * 是否支持全口
     */
    private Integer enableFullMouth;
}
