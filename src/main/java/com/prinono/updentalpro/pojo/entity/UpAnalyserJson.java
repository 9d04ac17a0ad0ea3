package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.pojo.dto.callback.UPAnalyserDto;
import lombok.Data;

/**
 * UP Analyser 回调数据
 */
@Data
public class UpAnalyserJson {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    private UPAnalyserDto upAnalyserJson;

    private Long gmtCreate;

    private Boolean isDelete;
}
