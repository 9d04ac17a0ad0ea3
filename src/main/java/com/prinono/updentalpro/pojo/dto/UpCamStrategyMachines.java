package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.Data;

/**
 * 机器策略
 */
@Data
public class UpCamStrategyMachines {

    // 本地服务器机器id
    private Long localServerMachineId;
    // 机器id
    private Long machineId;
    //机器名称
    private String machineName;
    //机器策略路径
    private String strategyPath;
    //机器策略路径对象存储
    private String minioStrategyPath;
    //机器模板路径
    private String machinePath;
    //机器模板路径对象存储
    private String minioMachinePath;
    //机器图片模板路径
    private String machinePicPath;
    //机器图片模板路径对象存储
    private String minioMachinePicPath;
    //机器类型
    private String modeCode;
    //硬件型号
    private Integer argument;
    //厂商名称
    private String supplierName;
    //胚料量块数量
    private Integer blankVolume;
    //是否自动上下料
    private Boolean blankAuto;
    // 版本号
    private String version;
    // 载具配置
    private List<UpCamJig> jigs;

}
