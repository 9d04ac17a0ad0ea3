package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.util.List;

/**
 * 机床保存请求
 */
@Data
public class SaveStrategyMachineReq {

    /**
     * 机床ID
     */
    private Long machineId;

    /**
     * 机床名称
     */
    private String machineName;

    /**
     * 对应的策略path
     */
    private String strategyPath;

    /**
     * 对应的机床文件path
     */
    private String machinePath;

    /**
     * 机床图片path
     */
    private String machinePicPath;

    /**
     * 对应设备modelCode
     */
    private String modeCode;

    /**
     * 版本号
     */
    private String version;

    /**
     * 顺序号
     */
    private Integer argument;

    /**
     * 供应商
     */
    private String supplierName;

    /**
     * 对应的容积
     */
    private Integer blankVolume;

    /**
     * 是否自动拟合
     */
    private Boolean blankAuto;

    /**
     * 唯一code
     */
    private String serial;

    /**
     * 关联夹具
     */
    private List<SaveJigReq> jigs;

}
