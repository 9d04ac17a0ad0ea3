/*
 * Mutable record of one milling machine, mapped for MongoDB through the mongo library's
 * annotations. Lombok generates getters, setters, equals, hashCode and toString, and chain mode
 * makes each setter return this so calls can be chained.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

@Data
@Accessors(chain = true)
public class MillEquipment {
    /**
     * The mongo library assigns this key automatically on insert.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    @Deprecated
    private Long companyId;
    private String name;
    private String hardwareCode;
    private Integer equipmentType;
    private Long processTimeTotal;
    private String cncMark;
    private String cncVersion;
    private Integer equipmentStatus;
    private Integer sysId;
    private String model;
    private String subModel;
    private Integer spindleValue;
    private Integer jigType;
    private Integer runStatus;
    private Integer saveDoor;
    private Integer cleaner;
    private Integer pressure;
    private Integer binDoor;
    private Long runTimeTotal;
    /**
     * These are boxed Booleans, so Lombok keeps the "is" prefix, giving getIsRefueling and
     * setIsRefueling, and they may hold null.
     */
    private Boolean isRefueling;
    private Boolean autoChange;
    private Integer calibrationSilo;
    private Integer millingSilo;
    private Integer milling;
    private Integer drillType;
    private BigDecimal drillRadius;
    private Integer gmtCreate;
    private Boolean isSkip;
    private Boolean isExisted;
    private String serial;
    private Long modifyTime;
    private String cncIp;
    /**
     * This is the only field with an initializer, so new instances hold 0 here rather than null.
     */
    private Integer virtual = 0;
    private Boolean isContractMachining;
    private Long deviceId;//设备id
    private Long contractCompanyId;//合作公司id
}
