/*
 * Keeps each machine's latest processing progress in an in-memory SimpleCache keyed by equipment
 * id. saveEquipmentProcessInfo merges a new report into that entry, the callback handler removes
 * it when a machine finishes or returns to default, and readers get whatever is stored. @Order
 * without a value takes the lowest precedence.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.prinono.chair.saas.uplink.cncServer.frame.simplecache.SimpleCache;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentProcessInfoDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessInfoCacheDto;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCacheService;
import com.prinono.cnc.networkhandler.utils.DateUtil;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
@Order
public class DefaultEquipmentCacheServiceImpl implements EquipmentCacheService {

    /**
     * <机器Id 最近加工信息缓存>
     */
    private final SimpleCache<Long, ProcessInfoCacheDto> processCache = new SimpleCache<>(100, 36288000);

    @Override
    public void saveEquipmentProcessInfo(EquipmentProcessInfoDto equipmentProcessInfoDto) {
        // An existing entry is reused and overwritten field by field, so any fields this method
        // does not set keep their earlier values; a fresh object is made only when nothing is
        // cached.
        ProcessInfoCacheDto cacheDto = processCache.get(equipmentProcessInfoDto.getEquipmentId());
        if (ObjectUtils.isEmpty(cacheDto)) {
            cacheDto = new ProcessInfoCacheDto();
        }
        cacheDto.setRowNum(equipmentProcessInfoDto.getRowNum());
        cacheDto.setProgress(equipmentProcessInfoDto.getProcess());
        cacheDto.setSurplusTime(equipmentProcessInfoDto.getSurplusTime());
        cacheDto.setSurplueTimeTotal(equipmentProcessInfoDto.getSurplueTimeTotal());
        cacheDto.setMainAxisSpeed(equipmentProcessInfoDto.getMainAxisSpeed());
        // The cache time is the moment of saving, not a time taken from the report.
        cacheDto.setCacheTime(DateUtil.nowByStamp());
        cacheDto.setQueueId(equipmentProcessInfoDto.getQueueId());
        processCache.put(equipmentProcessInfoDto.getEquipmentId(), cacheDto);
    }


    @Override
    public void removeProcessInfoCacheDto(Long equipmentId) {
        processCache.remove(equipmentId);
    }

    @Override
    public ProcessInfoCacheDto getProcessInfoCacheDto(Long equipmentId) {
        return processCache.get(equipmentId);
    }
}
