package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok generates getters, setters, equals, hashCode and toString; chain = true makes each setter
 * return this, so calls can be chained. Coordinates, speed and progress are strings, so callers
 * must parse them to get numbers.
 */
@Accessors(chain = true)
@Data
public class ProcessionInformationDto {

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 硬件码
     */
    private String hardwareCode;

    /**
     * calibration and simulation 1:calibration 0:simulation
     */
    private Integer isCalibration;

    /**
     * 是否暂停 1：暂停 0：未暂停
     */
    private Integer isSuspend;

    /**
     * A轴坐标
     */
    private String machineA;

    /**
     * B轴坐标
     */
    private String machineB;

    /**
     * X轴坐标
     */
    private String machineX;

    /**
     * Y轴坐标
     */
    private String machineY;

    /**
     * Z轴坐标
     */
    private String machineZ;

    /**
     * 主轴加工速度
     */
    private String mainAxisSpeed;

    /**
     * 进度条
     */
    private String progress;

    /**
     * 队列ID
     */
    private Long queueId;

    /**
     * 运行状态 1：运行中 0：停机 3：急停 2：其他
     */
    private Integer status;

    /**
     * 当前行号
     */
    private Integer rowNum;

    /**
     * 刀仓编码 1~10
     */
    private Integer siloCode;

    /**
     * 总剩余时间
     */
    private Integer surplueTimeTotal;

    /**
     * 当前程序剩余时间 单位秒
     */
    private Integer surplusTime;

    /**
     * 当前刀号
     */
    private Integer toolNum;


}
