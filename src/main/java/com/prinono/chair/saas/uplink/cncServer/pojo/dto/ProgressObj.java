package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;

/**
 * Setters here return void, unlike the chained DTOs beside it, and unset Integer fields stay null.
 */
@Data
public class ProgressObj {


    /**
     * 文件名
     */
    private String fileName;

    /**
     * 硬件编码
     */
    private String hardwareCode;

    /**
     * 进度条 例如 "progress":"10.7"
     */
    private String progress;

    /**
     * 剩余时间 -1为系统错误
     */
    private Integer surplusTime;

    /**
     * 当前代码行号
     */
    private Integer rowNum;

    /**
     * 在线状态，1为在线
     */
    private Integer onlineStatus;

    /**
     * 是否暂停，1是
     */
    private Integer isSuspend;

    /**
     * 队列id
     */
    private Long queueId;

    /**
     * 剩余时间 单位秒
     */
    private Integer surplueTimeTotal;

    /**
     * 当前使用刀号
     */
    private Integer knife;

    /**
     * 1:calibration 0:simulation
     */
    private Integer isCalibration;

    /**
     * Kept apart from knife; nothing here keeps the two equal.
     */
    private Integer toolNum;


}
