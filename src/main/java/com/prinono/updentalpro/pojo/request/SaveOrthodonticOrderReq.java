package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 矫治订单
 */
@Data
public class SaveOrthodonticOrderReq {

    /**
     * 矫治项目：1-临时种植支抗环，2-临时附件支抗，3-临时牙套矫治
     */
    private Integer orthoItem;

    /**
     * 方案说明
     */
    private String schemeDescription;

    /**
     * 生产工艺
     */
    private Integer productionProcess;

    /**
     * 方案处理方式，1-排牙，2-解模
     */
    private Integer processingMethod;

    /**
     * 设计方式，1-后排递推，2-排牙微调
     */
    private Integer designMethod;

    /**
     * 咬合方式，1-正中咬合锁合，2-正中咬合紧贴代替
     */
    private Integer occlusalMode;

}
