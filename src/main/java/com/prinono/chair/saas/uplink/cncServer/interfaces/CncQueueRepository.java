/*
 * Persists the per-machine online queue and the CAM queue entries that the silo service loads and
 * reclaims. Default methods with OnlyOur in their names let an implementation narrow an operation.
 * The update and remove variants fall back to the general calls. The list variant falls back to an
 * empty list.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueFilterDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.NcCamNameResp;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 在线队列服务
 */
public interface CncQueueRepository {

    /**
     * 获取在线队列
     *
     * @param equipmentId 设备 id
     * @return List<CncOnlineQueueDto>
     */
    List<CncOnlineQueueDto> getOnlineQueue(Long equipmentId);

    /**
     * The silo service fills equipment id, silo code and CAM id in this filter to find the online
     * queue of the CAM it is about to reclaim.
     */
    List<CncOnlineQueueDto> selectByCondition(CncOnlineQueueFilterDto filter);

    void removeQueueByNcIds(List<Long> ncIds, EquipmentDto equipment);

    void updateCncCamQueueById(CncCamQueueDto cncCamQueueDto);

    void removeCamQueueByCamId(Long camId);

    List<CncCamQueueDto> listCamQueuesByCamIds(Collection<Long> camIds);

    /**
     * Returns an empty list unless overridden, unlike the two other OnlyOur defaults. A caller on
     * an implementation without an override therefore sees no entries.
     */
    default List<CncCamQueueDto> listOnlyOurCamQueuesByCamIds(Collection<Long> camIds) {
        return Collections.emptyList();
    }

    void updateBatchCncCamQueueById(List<CncCamQueueDto> needCreateCamQueueDtos);

    /**
     * handlePreCamInSilo scans this list for another unfinished CAM in the same silo.
     */
    List<CncCamQueueDto> listCamQueuesByEquipmentId(Long equipmentId);

    void savaCamQueueBatch(List<CncCamQueueDto> cncCamQueueDtos);

    /**
     * 查找所有机器CAM 队列
     * @param filter
     * @return
     */
    List<CncCamQueueDto> selectCncCamByCondition(CncOnlineQueueFilterDto filter);

    List<NcCamNameResp> getNcCamNameByNcIds(Collection<Long> ncIds);

    CncCamQueueDto getCamQueueByCamIdAndEquipmentId(Long camId, Long equipmentId);

    /**
     * charge and reclaiming write status changes through this method. By default it performs the
     * full updateCncCamQueueById.
     */
    default void updateOnlyOurCncCamQueueById(CncCamQueueDto cncCamQueueDto) {
        updateCncCamQueueById(cncCamQueueDto);
    }

    /**
     * 只删除本系统的 CAM 队列
     * @param camId
     */
    default void removeOnlyOurCamQueueByCamId(Long camId) {
        // reclaiming deletes a status-3 CAM's queue through this method.
        removeCamQueueByCamId(camId);
    }

    List<CncCamQueueDto> list();
}
