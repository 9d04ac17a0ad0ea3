package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.CamToothBlankBindDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * @Description 启动自动cam(曲面)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StartAutoCamV3Req extends StartCamDto{

    /**
     * 牙位和料的绑定信息
     */
    private List<CamToothBlankBindDto> teethBlankInfo;

    /**
     * 是否判定非预期，默认false
     */
    private Boolean judgeIllegal=false;

    /**cam id*/
    private Long camId;

    /**批次的id*/
    private Long autoCamBatchId;

    /**某个批次下的一单cam*/
    private Long autoCamId;
}
