/*
 * Declares storage and lookup for CamQueue records, keyed by equipment ID, cam IDs, silo code or
 * an example record, with single and batch writes and a per-equipment sort maximum.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.CamQueueDto;
import com.prinono.updentalpro.pojo.entity.CamQueue;

import java.util.Collection;
import java.util.List;

public interface CamQueueService {
    Boolean addCamQueue(CamQueueDto dto);

    Long getMaxCamSort(Long equipmentId);

    List<CamQueue> listByEquipmentId(Long sourceEquipmentId);

    List<CamQueue> listByCondition(CamQueue camQueue);

    void removeBatchByCamIds(Collection<Long> idsToDelete);

    void updateById(CamQueue queue);

    List<CamQueue> listByCamIds(Collection<Long> camIds);

    void updateBatchById(List<CamQueue> queues);

    void saveBatch(List<CamQueue> updates);

    /**
     * 通过camId、equipmentId获取等待cam
     * @param camId
     * @param equipmentId
     */
    CamQueue getOneByCamIdAndEquipmentId(Long camId, Long equipmentId);

    Collection<CamQueue> list();

    /**
     * Returns a primitive int, so a caller always gets a number for the given equipment and never
     * null.
     */
    int getInProgressNcCount(Long equipmentId);

    List<CamQueue> selectBySiloCode(Integer siloCode);
}
