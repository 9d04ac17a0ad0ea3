/*
 * Serializable Lombok data holder for a lab machine's strategy setup: the machine, where its
 * strategy, machine files and pictures live, its mode and version, and blank settings.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.io.Serializable;

/**
 * @Description 技工机器策略
 */
@Data
public class StrategyMachine implements Serializable {

    /**
     * The AUTO ID type leaves key assignment to the mapping library; every field is boxed, so any
     * of them may be null when unset.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    /**
     * 技工机器ID
     */
    private Long machineId;
    /**
     * 技工机器名称
     */
    private String machineName;
    /**
     * 对应策略路径
     */
    private String strategyPath;
    /**
     * 对应机器路径
     */
    private String machinePath;
    /**
     * 图片存放路径
     */
    private String machinePicPath;
    /**
     * 对应策略模式
     */
    private String modeCode;
    /**
     * 策略版本
     */
    private String version;
    /**
     * 是否本地存在
     */
    private Boolean isExisted;
    /**
     * 额外参数
     */
    private Integer argument;
    /**
     * 供应商名称
     */
    private String supplierName;
    /**
     * 机器毛坯体积
     */
    private Integer blankVolume;
    /**
     * 机器毛坯是否自动寻找
     */
    private Boolean blankAuto;
}
