/*
 * Stores and queries BlankHistory records through the inherited MongoDB ServiceImpl helpers.
 * Removal is soft: the delete methods set isExist to false instead of removing documents, and most
 * queries then keep only records whose isExist is true. Some lookups, such as those by nc id, by
 * machine or by order, cam and blank, skip that filter and return removed records too. Methods
 * that need one latest record fetch a list sorted by id descending and take its first element,
 * returning null when nothing matches.
 */
package com.prinono.updentalpro.repository;

import cn.hutool.core.collection.CollectionUtil;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.BlankHistory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BlankHistoryRepository extends ServiceImpl<BlankHistory> {

    /**
     * If a model has active records with ids 5 and 9, the list comes back as [9, 5] and record 9
     * is returned; an empty list yields null.
     */
    public BlankHistory oneByModelId(Long modelId) {
        List<BlankHistory> list = lambdaQuery()
                .eq(BlankHistory::getModelId, modelId)
                .eq(BlankHistory::getIsExist, true)
                .orderByDesc(BlankHistory::getId)
                .list();
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public List<BlankHistory> getByCamId(Long camId) {
        return lambdaQuery()
                .eq(BlankHistory::getCamId, camId)
                .eq(BlankHistory::getIsExist, true)
                .list();
    }

    /**
     * Marks only the given models under this cam as removed; the cam's other models stay active.
     */
    public void deleteByCamIdAndModelIds(Long camId, Collection<Long> modelIds) {
        lambdaUpdate().set(BlankHistory::getIsExist, false)
                .eq(BlankHistory::getCamId, camId)
                .in(BlankHistory::getModelId, modelIds)
                .update();
    }

    /**
     * Soft-removes every record of the cam in one update.
     */
    public void deleteByCamId(Long camId) {
        lambdaUpdate().set(BlankHistory::getIsExist, false).eq(BlankHistory::getCamId, camId).update();
    }

    public List<BlankHistory> listByCamIdAndModelIds(Long camId, Collection<Long> modelIds) {
        return lambdaQuery()
                .eq(BlankHistory::getCamId, camId)
                .in(BlankHistory::getModelId, modelIds)
                .eq(BlankHistory::getIsExist, true)
                .list();
    }

    /**
     * Matches on model id alone, across all cams.
     */
    public List<BlankHistory> listByModelIds(Collection<Long> modelIds) {
        return lambdaQuery()
                .in(BlankHistory::getModelId, modelIds)
                .eq(BlankHistory::getIsExist, true)
                .list();
    }

    public List<BlankHistory> listByNcIds(Collection<Long> ncQueueIds) {
        return lambdaQuery()
                .in(BlankHistory::getNcId, ncQueueIds)
                .eq(BlankHistory::getIsExist, true).list();
    }


    /**
     * 判断是否存在在使用相同的ncId
     *
     * @param ncQueueIds ncId数组
     * @return List<BlankHistory>
     */
    public List<BlankHistory> listByNcIdsV2(Collection<Long> ncQueueIds) {
        // Loads the records for the nc ids without the isExist filter, then splits them in memory.
        // If the ids match one active and one removed record, only the active one is returned; if
        // none is active, the removed ones are; with no match the list is empty.
        List<BlankHistory> blankHistoryList = lambdaQuery()
                .in(BlankHistory::getNcId, ncQueueIds)
                .list();
        //优先返回仍存在的记录
        List<BlankHistory> existResult = blankHistoryList.stream().filter(BlankHistory::getIsExist).collect(Collectors.toList());
        if (CollectionUtil.isNotEmpty(existResult)) {
            return existResult;
        }
        //否则返回已不存在的记录
        return blankHistoryList.stream().filter(o -> !o.getIsExist()).collect(Collectors.toList());
    }

    public List<BlankHistory> listByNcId(Long ncId) {
        return lambdaQuery()
                .eq(BlankHistory::getNcId, ncId)
                .eq(BlankHistory::getIsExist, true).list();
    }

    /**
     * Sets the machine on every record with one of the nc ids, removed records included.
     */
    public void updateMachineIdByNcIds(Collection<Long> ncIds, Long equipmentId) {
        lambdaUpdate()
                .in(BlankHistory::getNcId, ncIds)
                .set(BlankHistory::getMachineId, equipmentId).update();
    }

    public List<BlankHistory> listByCamId(Long camId) {
        return lambdaQuery()
                .eq(BlankHistory::getCamId, camId)
                .eq(BlankHistory::getIsExist, true).list();
    }

    /**
     * A List argument resolves to this overload, which keeps only active records; other Collection
     * types, such as a Set, reach the Collection overload below, which returns removed records
     * too.
     */
    public List<BlankHistory> listByCamIds(List<Long> camIds) {
        return lambdaQuery()
                .in(BlankHistory::getCamId, camIds)
                .eq(BlankHistory::getIsExist, true).list();
    }

    /**
     * No isExist filter, so a removed record for the nc id can be returned.
     */
    public BlankHistory getOneByNcId(Long ncId) {
        return lambdaQuery()
                .eq(BlankHistory::getNcId, ncId)
                .one();
    }

    public List<BlankHistory> getListByNcIds(List<Long> ncId) {
        return lambdaQuery()
                .in(BlankHistory::getNcId, ncId)
                .list();
    }

    /**
     * Only machineId is copied from the argument, onto all records that share its nc id; the
     * argument's other fields are not written.
     */
    public void updateByNcId(BlankHistory blankHistory) {
        lambdaUpdate()
                .eq(BlankHistory::getNcId, blankHistory.getNcId())
                .set(BlankHistory::getMachineId, blankHistory.getMachineId())
                .update();
    }

    public List<BlankHistory> listByCamIds(Collection<Long> camIds) {
        return lambdaQuery().in(BlankHistory::getCamId, camIds).list();
    }

    /**
     * Keeps the machine's records that have an nc id, with no isExist filter.
     */
    public List<BlankHistory> listByMachineId(Long equipmentId) {
        return lambdaQuery().eq(BlankHistory::getMachineId, equipmentId)
                .ne(BlankHistory::getNcId, null)
                .list();
    }

    /**
     * Also requires afterPicture to be set, then takes the highest id among the active matches, or
     * null.
     */
    public BlankHistory oneByCamIdAndBlankId(Long camId, Long blankId) {
        List<BlankHistory> list = lambdaQuery()
                .eq(BlankHistory::getCamId, camId)
                .eq(BlankHistory::getBlankId, blankId)
                .eq(BlankHistory::getIsExist, true)
                .ne(BlankHistory::getAfterPicture, null)
                .orderByDesc(BlankHistory::getId)
                .list();
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Matches removed records as well; getsByOrderIdCamIdBlankId returns all matches as a list.
     */
    public BlankHistory getByOrderIdCamIdBlankId(Long orderId, Long camId, Long blankId) {
        return lambdaQuery()
                .eq(BlankHistory::getOrderId, orderId)
                .eq(BlankHistory::getCamId, camId)
                .eq(BlankHistory::getBlankId, blankId)
                .one();
    }

    public List<BlankHistory> getsByOrderIdCamIdBlankId(Long orderId, Long camId, Long blankId) {
        return lambdaQuery()
                .eq(BlankHistory::getOrderId, orderId)
                .eq(BlankHistory::getCamId, camId)
                .eq(BlankHistory::getBlankId, blankId)
                .list();
    }

    public void updateJigById(Integer jig, Long id) {
        lambdaUpdate()
                .set(BlankHistory::getJig, jig)
                .eq(BlankHistory::getId, id)
                .update();
    }

    public BlankHistory oneByModelIdAndCamId(Long modelId, Long camId) {
        return lambdaQuery()
                .eq(BlankHistory::getModelId, modelId)
                .eq(BlankHistory::getCamId, camId)
                .eq(BlankHistory::getIsExist, true)
                .one();
    }

    /**
     * Picks the cam's active record with the highest id, or null.
     */
    public BlankHistory oneByCamId(Long camId) {
        List<BlankHistory> list = lambdaQuery().eq(BlankHistory::getCamId, camId)
                .eq(BlankHistory::getIsExist, true)
                .orderByDesc(BlankHistory::getId)
                .list();
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public List<BlankHistory> listByOrderId(Long orderId) {
        return lambdaQuery().eq(BlankHistory::getOrderId, orderId)
                .eq(BlankHistory::getIsExist, true).list();
    }

    /**
     * An empty or null blankIds returns an empty list without running a query.
     */
    public List<BlankHistory> listByBlankIds(Collection<Long> blankIds) {
        return CollectionUtils.isEmpty(blankIds) ?
                Collections.emptyList() :
                lambdaQuery()
                        .in(BlankHistory::getBlankId, blankIds)
                        .eq(BlankHistory::getIsExist, true)
                        .list();
    }

    public List<BlankHistory> listByOrderIdAndCamId(Long orderId, Long camId) {
        return lambdaQuery().eq(BlankHistory::getOrderId, orderId)
                .eq(BlankHistory::getCamId, camId)
                .eq(BlankHistory::getIsExist, true)
                .list();
    }

    /**
     * Moves all the given records to one machine and silo in a single update.
     */
    public void updateEquipmentInfo(List<Long> ids, Long machineId, Integer silo) {
        lambdaUpdate()
                .set(BlankHistory::getMachineId, machineId)
                .set(BlankHistory::getSilo, silo)
                .in(BlankHistory::getId, ids)
                .update();
    }

    public List<BlankHistory> listByBlankId(Long blankId) {
        return lambdaQuery()
                .eq(BlankHistory::getBlankId, blankId)
                .eq(BlankHistory::getIsExist, true)
                .list();
    }
}
