package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.BlankHistory;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface BlankHistoryService {

    /**
     * 获取每1个nc的最新使用历史
     * @param ncIds
     * @return
     */
    List<BlankHistory> listNewestByNcIds(Collection<Long> ncIds);


    /**
     * Same input and result type as listNewestByNcIds and V3, so the variants differ only in their
     * implementation.
     */
    List<BlankHistory> listNewestByNcIdsV2(Collection<Long> ncIds);

    /**
     * 新股获取每1个nc的最新使用历史
     *
     * @param ncIds
     * @return
     */
    List<BlankHistory> listNewestByNcIdsV3(Collection<Long> ncIds);
    /**
     * 将所有最新的blankHistory的设备抹除
     * @param ncIds
     */
    void replaceSysEquipment(Collection<Long> ncIds, Integer sysEquipment);

    /**
     * 批量更新设备信息
     * @param ncIds
     * @param equipmentId
     */
    void updateEquipmentByNcIds(List<Long> ncIds, Long equipmentId);

    /**
     * 根据camId获取最新的毛坯使用历史
     * @param camId
     * @return
     */
    Optional<BlankHistory> getNewestByCamId(Long camId);

    /**
     * 根据ncId更新毛坯的使用状态
     * @param r
     */
    void updateNewestByNcId(BlankHistory r);


    /**
     * 根据camId获取最新的nc
     * @param camId
     */
    List<BlankHistory> listNewestNcByCamId(Long camId);

    /**
     * Batch form of listNewestNcByCamId over several cam ids.
     */
    List<BlankHistory> listNewestNcByCamIds(Collection<Long> camIds);

    /**
     * Keyed by cam id, and each value lists that cam's blank histories.
     */
    Map<Long, List<BlankHistory>> mapByCamIds(Collection<Long> camIds);

    /**
     * 根据camId获取所有nc
     * @param camId
     * @return
     */
    List<BlankHistory> listByCamId(Long camId);
    /**
     * 根据毛坯id获取最新的毛坯关联
     * @param blankIds
     * @return
     */
    List<BlankHistory> listByBlankIds(Collection<Long> blankIds);
}
