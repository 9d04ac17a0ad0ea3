package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 排版(CAM)
 */
@Data
public class Cam {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private String name;

    // 坯料形状
    private Integer type;

    // 是否自动排版
    private Boolean isAutoCam;

    private Long autoCamBatchId;

    private Long orderAutoCamId;

    // 是否微调
    private Boolean fineTuning;

    // 铣削前是否需要确认
    private Boolean millingConfirm;

    // 是否作废
    private Boolean isObsolete;
}
