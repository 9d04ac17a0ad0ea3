/*
 * Reads and updates CamQueue entries, which tie a cam to an equipment, a sort position, a queue
 * status and a silo code. Reads go by equipment, by cam id or by an example object. Updates and
 * deletes are keyed by cam id and touch every entry with that id. An entry counts as not complete
 * when its status differs from CncCamQueueStatusEnum.FINISHED.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.chair.saas.uplink.cncServer.constants.CncCamQueueStatusEnum;
import com.prinono.updentalpro.pojo.entity.CamQueue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class CamQueueRepository extends ServiceImpl<CamQueue> {
    /**
     * 根据设备ID获取队列列表
     * @param equipmentId 设备id
     * @return List<CamQueue>
     */
    public List<CamQueue> listByEquipmentId(Long equipmentId) {
        // Entries are ordered by sort ascending, and status only breaks ties between equal sort
        // values.
        return lambdaQuery()
                .eq(CamQueue::getEquipmentId, equipmentId)
                .orderByAsc(CamQueue::getSort)
                .orderByAsc(CamQueue::getCamQueueStatus)
                .list();
    }

    /**
     * 根据条件获取队列
     * @param camQueue 条件
     * @return List<CamQueue>
     */
    public List<CamQueue> listByCondition(CamQueue camQueue) {
        // Works as a query by example: each field that ObjectUtils.isEmpty reports as non-empty
        // adds an equality condition. For instance, camId 7 and equipmentId 3 with the other
        // fields null yields camId=7 AND equipmentId=3. An example with every field empty adds no
        // condition and returns the whole collection.
        return lambdaQuery()
                .eq(!ObjectUtils.isEmpty(camQueue.getCamId()), CamQueue::getCamId, camQueue.getCamId())
                .eq(!ObjectUtils.isEmpty(camQueue.getCamQueueStatus()), CamQueue::getCamQueueStatus, camQueue.getCamQueueStatus())
                .eq(!ObjectUtils.isEmpty(camQueue.getId()), CamQueue::getId, camQueue.getId())
                .eq(!ObjectUtils.isEmpty(camQueue.getSiloCode()), CamQueue::getSiloCode, camQueue.getSiloCode())
                .eq(!ObjectUtils.isEmpty(camQueue.getEquipmentId()), CamQueue::getEquipmentId, camQueue.getEquipmentId())
                .list();
    }

    /**
     * 删除模型相关队列
     * @param camIds 模型ids
     */
    public void removeBatchByCamIds(Collection<Long> camIds) {
        // Deletes the matching documents outright rather than changing their status.
        lambdaUpdate().in(CamQueue::getCamId, camIds).remove();
    }

    /**
     * 根据模型ids查询队列信息
     * @param camIds
     * @return
     */
    public List<CamQueue> listByCamIds(Collection<Long> camIds) {
        return lambdaQuery().in(CamQueue::getCamId, camIds).list();
    }

    /**
     * 根据模型与机器信息获取队列数据
     * @param camId
     * @param equipmentId
     * @return
     */
    public CamQueue getOneByCamIdAndEquipmentId(Long camId,Long equipmentId){
        // Matches on the cam and equipment pair, so the same cam queued on another equipment is
        // not returned.
        return lambdaQuery()
                .eq(CamQueue::getCamId,camId)
                .eq(CamQueue::getEquipmentId,equipmentId)
                .one();
    }

    /**
     * 获取每台机器未完成的排队信息
     * @param equipmentId
     * @return
     */
    public List<CamQueue> listNotCompleteByEquipment(Long equipmentId){
        // Excludes only FINISHED entries, so every other status counts as pending.
        return lambdaQuery()
                .eq(CamQueue::getEquipmentId, equipmentId)
                .ne(CamQueue::getCamQueueStatus, CncCamQueueStatusEnum.FINISHED.getStatus())
                .list();
    }

    public List<CamQueue> listNotCompleteByEquipments(List<Long> equipmentIds){
        // Same rule as the single-equipment version, applied across a list of equipments in one
        // query.
        return lambdaQuery()
                .in(CamQueue::getEquipmentId, equipmentIds)
                .ne(CamQueue::getCamQueueStatus, CncCamQueueStatusEnum.FINISHED.getStatus())
                .list();
    }

    /**
     * 获取单个队列数据
     * @param camId
     * @return
     */
    public CamQueue getOneByCamId(Long camId){
        return lambdaQuery().eq(CamQueue::getCamId, camId).one();
    }

    /**
     * 更新队列状态
     * @param camId
     * @param status
     */
    public void updateStatusByCamId(Long camId,int status){
        // Sets the status on every entry carrying this cam id, not on a single entry.
        lambdaUpdate().eq(CamQueue::getCamId, camId).set(CamQueue::getCamQueueStatus, status).update();
    }
    public Map<Long, CamQueue> getCamIdMap(Collection<Long> camIds) {
        // toMap has no merge function, so the map relies on at most one queue entry per cam id.
        return lambdaQuery()
                .in(CamQueue::getCamId, camIds)
                .list()
                .stream()
                .collect(Collectors.toMap(CamQueue::getCamId, c -> c));
    }

    public void updateEquipmentInfoByCamId(Long camId, Long machineId, Integer silo) {
        // Moves every entry with this cam id to the given machine and silo in one update.
        lambdaUpdate()
                .set(CamQueue::getEquipmentId,machineId)
                .set(CamQueue::getSiloCode, silo)
                .eq(CamQueue::getCamId,camId)
                .update();
    }


}
