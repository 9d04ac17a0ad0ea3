/*
 * Declares how jig and equipment relations are read, saved, matched and initialized. Lookups go by
 * equipment id, jig id or serial number, and results come back in three shapes: MillEquipmentJig
 * entities, UpCamJig DTOs, or MillEquipmentJigDto strategy entries.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.UpCamJig;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.request.SaveMillEquipmentJigReq;
import com.prinono.updentalpro.pojo.request.SearchMillEquipmentJigReq;
import com.prinono.updentalpro.pojo.response.MatchMillEquipmentJigResp;
import com.prinono.updentalpro.pojo.response.MillEquipmentJigDto;
import com.prinono.updentalpro.pojo.response.SubModelAndSerialResp;

import java.util.List;

/**
 * <p>
 * 样冲和设备关联 服务类
 * </p>
 *
 */
public interface MillEquipmentJigService {
    
    /**
     * Same equipment id input as getMillEquipmentJig, but returns MillEquipmentJigDto entries
     * instead of UpCamJig.
     */
    List<MillEquipmentJigDto> getStrategyJig(Long equipmentId);

    List<UpCamJig> getMillEquipmentJig(Long equipmentId);

    void saveMillEquipmentJig(SaveMillEquipmentJigReq req);

    UpCamJig getUpCamJig(Long jigId);

    /**
     * 检测样冲是否录入
     * @param req
     * @return
     */
    MatchMillEquipmentJigResp checkMillEquipmentJig(SearchMillEquipmentJigReq req);

    /**
     * 初始化 样冲 和 设备关系
     * @return
     */
    List<MillEquipmentJig> initMillEquipmentJig();

    /**
     * 寻找全部样冲关系，若异常或空，则调用initMillEquipmentJig刷新处理
     * @return
     */
    List<MillEquipmentJig> findJigThenInit();

    /**
     * 获取设备样冲关系
     * @param serialNumber 序列号
     */
    List<MillEquipmentJig> getMillEquipmentJigBySerial(String serialNumber);

    /**
     * No-argument overload of checkMillEquipmentJig; it returns an R wrapper around
     * SubModelAndSerialResp entries, whereas the request form returns MatchMillEquipmentJigResp
     * directly.
     */
    R<List<SubModelAndSerialResp>> checkMillEquipmentJig();
}
