package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.UpCamJig;
import lombok.Data;

import java.util.List;

/**
 * 修改锻造机请求对象
 */
@Data
public class SaveEquipmentReq {
    /**
     * 自增id
     */
    private Long id;

    /**
     * 锻造机编号
     */
    private Long machineId;

    /**
     * 锻造机名称
     */
    private String machineName;

    /**
     * 锻造机的mode码
     */
    private String modeCode;

    /**
     * 锻造机的argument参数
     */
    private Integer argument;


    /**
     * 锻造机制造商名称
     */
    private String supplierName;


    /**
     * 锻造机加工毛坯的多余体积(mm³)
     */
    private Integer blankVolume;


    /**
     * 应用数控策略时,是否自动输入锻造机参数
     * false-手动输入
     * true-自动填入
     */
    private Boolean blankAuto;

    /**
     * 用于锻造机的数控策略管理path路径
     */
    private String strategyPath;

    /**
     * 通用的锻造机管理路径
     */
    private String machinePath;

    /**
     * 锻造机图片存储路径
     */
    private String machinePicPath;

    /**
     *版本号
     */
    private String version;


    /**
     * 加工工装参数信息
     */
    private List<UpCamJig> jigs;

}
