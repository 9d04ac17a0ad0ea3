package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.math.BigDecimal;

/**
 * up3d 铣床设备
 */
@Data
public class Equipment {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long companyId;

    private String name;

    // 硬件码
    private String hardwareCode;

    private Integer equipmentType;

    // 累计加工时长
    private Long processTimeTotal;

    private String cncMark;

    private String cncVersion;

    private Integer equipmentStatus;

    private Integer sysId;

    private String model;

    private String subModel;

    // 主轴转速
    private Integer spindleValue;

    private Integer jigType;

    private Integer runStatus;

    private Integer saveDoor;

    private Integer cleaner;

    private Integer pressure;

    private Integer binDoor;

    // 累计运行时长
    private Integer runTimeTotal;

    private Boolean isRefueling;

    private Boolean autoChange;

    private Integer calibrationSilo;

    private Integer millingSilo;

    private Integer milling;

    private Integer drillType;

    private BigDecimal drillRadius;

    private Integer gmtCreate;
}
