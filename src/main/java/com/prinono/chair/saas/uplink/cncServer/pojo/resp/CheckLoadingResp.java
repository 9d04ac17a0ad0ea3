package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 上料检查结果
 */
@Data
@NoArgsConstructor
public class CheckLoadingResp {

    /**
     * 见 CheckStatusEnum
     */
    private Integer type;

    /**
     * 料仓中已有胚料的批次
     */
    private String batch;

    public CheckLoadingResp(int type) {
        this.type = type;
    }

    public CheckLoadingResp(int type, String batch) {
        this.type = type;
        this.batch = batch;
    }
}
