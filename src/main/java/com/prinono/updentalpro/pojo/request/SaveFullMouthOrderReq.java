package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 保存全口正畸排给一个订单的请求对象
 */
@Data
public class SaveFullMouthOrderReq {

    /**
     * 排给正畸项目
     * */
    private Integer orthoItem;

    /**
     * 排给生产工艺
     * */
    private Integer productionProcess;

    /**
     * 排给加工方式
     * */
    private Integer processingMethod;

    /**
     * 排给设计方式
     * */
    private Integer designMethod;
}
