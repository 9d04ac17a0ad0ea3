/*
 * Exposes a machine's current processing progress by equipment id. Reads go through
 * EquipmentCommonOperationService, while deletes remove the entry that EquipmentCacheService holds
 * for the same id. The run-status pair returns null and does nothing.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CurrentProcessingMessageCache;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessionInformationDto;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCacheService;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <缓存当前加工机加工nc程序信息>
 **/
@Service
public class CurrentProcessingMessageCacheImpl implements CurrentProcessingMessageCache {
    private static final Logger log = LoggerFactory.getLogger(CurrentProcessingMessageCacheImpl.class);
    @Autowired
    private EquipmentCommonOperationService equipmentCommonOperationService;

    @Autowired
    private EquipmentCacheService equipmentCacheService;

    /**
     * <获取工程中心加工信息>
     *
     * @param equipmentId 设备ID
     * @return ProcessionInformationDto
     **/
    @Override
    public ProcessionInformationDto getCurrentProcessNc(Long equipmentId) {
        // The result comes from the common operation service, not directly from the cache that
        // deleteCurrentProcessNc clears.
        return equipmentCommonOperationService.processionInformation(equipmentId);
    }

    /**
     * <清除工程中心缓存加工信息>
     *
     * @param equipmentId equipmentId
     **/
    @Override
    public void deleteCurrentProcessNc(Long equipmentId) {
        log.info("将加工机{}的加工进度信息缓存清除", equipmentId);
        // An id with no cached entry is still passed to the cache service, and the log line is
        // written either way.
        equipmentCacheService.removeProcessInfoCacheDto(equipmentId);
    }

    @Override
    public Object getEquipmentRunStatus(Long equipmentId) {
        return null;
    }

    @Override
    public void deleteEquipmentRunStatus(Long equipmentId) {

    }
}
