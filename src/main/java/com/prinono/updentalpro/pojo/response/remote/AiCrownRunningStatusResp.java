package com.prinono.updentalpro.pojo.response.remote;

import lombok.Data;

/**
 * AI牙冠运行状态
 */
@Data
public class AiCrownRunningStatusResp {
    /**
     * 运行状态
     */
    private Integer status;
    /**
     * 进度
     */
    private Integer progress;
}
