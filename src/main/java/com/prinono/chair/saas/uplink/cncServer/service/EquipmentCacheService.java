package com.prinono.chair.saas.uplink.cncServer.service;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentProcessInfoDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessInfoCacheDto;

/**
 * 设备processInfo缓存
 *
 */
public interface EquipmentCacheService {

    /**
     * 保存processInfo缓存
     * @param equipmentProcessInfo processInfo
     */
    void saveEquipmentProcessInfo(EquipmentProcessInfoDto equipmentProcessInfo);

    /**
     * 移除相对应的processInfo缓存
     * @param equipmentId 设备id
     */
    void removeProcessInfoCacheDto(Long equipmentId);

    /**
     * 获取缓存
     * @param equipmentId 设备id
     * @return processInfo的缓存实体
     */
    ProcessInfoCacheDto getProcessInfoCacheDto(Long equipmentId);
}
