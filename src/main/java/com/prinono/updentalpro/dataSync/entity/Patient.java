package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * up3d 患者
 */
@Data
public class Patient {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String name;

    private Integer sex;

    // 就诊号
    private String midicalNumber;

    private Long birthday;

    // 最近下单时间
    private Long newOrderTime;

    // 未知患者号
    private Integer unKnowPatientNumber;

    private Integer isDelete;

    private Long gmtModified;

    private Long gmtCreate;

    // 方案描述
    private String schemeDescription;

    // 主诉
    private String patientLawsuit;

    // 正畸项目, 逗号分隔
    private String orthodonticsItem;
}
