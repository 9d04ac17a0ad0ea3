/*
 * Holds the request data for starting cam or automatic tooth arrangement: the order, model files,
 * batch registrations, added blanks and a set of flags; Lombok generates the accessors, and each
 * Boolean flag defaults to false rather than null.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.AddCamBlankDto;
import com.prinono.updentalpro.pojo.dto.RegistryDto;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * Chained accessors make each generated setter return this, so calls such as new
 * StartCamReq().setOrderId(id).setIp(ip) can be strung together.
 */
@Data
@Accessors(chain = true)
public class StartCamReq {

    /**集合用*/
    private Long id;

    /**
     * 订单id
     */
    private Long orderId;

    /**文件模型id列表*/
    private List<Long> fileModelIds;

    /**
     * Unlike the Boolean flags below, this and the other non-flag fields start as null.
     */
    private String workspace;

    /**
     * 策略
     */
    private String strategy;

    /**
     * 批次注册列表
     */
    private List<RegistryDto> registrList;

    /**
     * 启动类型
     */
    private Integer startupType;

    /**
     * 路径地址
     */
    private String localPath;

    /**ip*/
    private String ip;

    /**
     * 是否自动 排牙或cam。  true：需要
     */
    private Boolean isStartAutoCam=false;

    /**
     * 是否根据选模型为主进行自动排牙或cam。  true：需要；否不需要
     */
    private Boolean isStartAutoCamByModel=false;

    /** 如果是自动排牙,则此id为自动排牙信息的id*/
    private Long autoCamId;

    /**微调用，数据源切换。  true：非预期*/
    private Boolean isObsolete=false;

    /**微调是否保存。  true：保存了微调*/
    private Boolean fineTuning=false;

    /**是否要读秒*/
    private Boolean millingConfirm=false;

    /**是否判定非预期，默认false*/
    private Boolean judgeIllegal=false;

    /**新增料*/
    private List<AddCamBlankDto> addCamBlanks;

    /**jig点位表的id*/
    private Long jigId;

    /**排牙id*/
    private Long oldAutoCamId;

    /**料仓位*/
    private Integer silo;

}
