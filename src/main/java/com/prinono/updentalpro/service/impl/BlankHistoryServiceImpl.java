package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.service.BlankHistoryService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BlankHistoryServiceImpl implements BlankHistoryService {

    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Override
    public List<BlankHistory> listNewestByNcIds(Collection<Long> ncIds) {
        return CollectionUtils.isEmpty(ncIds) ? new ArrayList<>() : newestBy(blankHistoryRepository.listByNcIds(ncIds), BlankHistory::getNcId);
    }

    @Override
    public List<BlankHistory> listNewestByNcIdsV2(Collection<Long> ncIds) {
        return CollectionUtils.isEmpty(ncIds) ? new ArrayList<>() : newestBy(blankHistoryRepository.listByNcIdsV2(ncIds), BlankHistory::getNcId);
    }

    @Override
    public List<BlankHistory> listNewestByNcIdsV3(Collection<Long> ncIds) {
        return CollectionUtils.isEmpty(ncIds) ? new ArrayList<>() : newestBy(blankHistoryRepository.getListByNcIds(new ArrayList<>(ncIds)), BlankHistory::getNcId);
    }

    @Override
    public void replaceSysEquipment(Collection<Long> ncIds, Integer sysEquipment) {
        if (!CollectionUtils.isEmpty(ncIds)) {
            blankHistoryRepository.updateMachineIdByNcIds(ncIds, sysEquipment == null ? null : sysEquipment.longValue());
        }
    }

    @Override
    public void updateEquipmentByNcIds(List<Long> ncIds, Long equipmentId) {
        if (!CollectionUtils.isEmpty(ncIds)) {
            blankHistoryRepository.updateMachineIdByNcIds(ncIds, equipmentId);
        }
    }

    @Override
    public Optional<BlankHistory> getNewestByCamId(Long camId) {
        return blankHistoryRepository.listByCamId(camId).stream().max(Comparator.comparing(BlankHistory::getId));
    }

    @Override
    public void updateNewestByNcId(BlankHistory r) {
        blankHistoryRepository.updateByNcId(r);
    }

    @Override
    public List<BlankHistory> listNewestNcByCamId(Long camId) {
        return newestBy(blankHistoryRepository.listByCamId(camId), BlankHistory::getNcId);
    }

    @Override
    public List<BlankHistory> listNewestNcByCamIds(Collection<Long> camIds) {
        return CollectionUtils.isEmpty(camIds) ? new ArrayList<>() : newestBy(blankHistoryRepository.listByCamIds(camIds), BlankHistory::getNcId);
    }

    @Override
    public Map<Long, List<BlankHistory>> mapByCamIds(Collection<Long> camIds) {
        return listNewestNcByCamIds(camIds).stream().collect(Collectors.groupingBy(BlankHistory::getCamId));
    }

    @Override
    public List<BlankHistory> listByCamId(Long camId) {
        return blankHistoryRepository.listByCamId(camId);
    }

    @Override
    public List<BlankHistory> listByBlankIds(Collection<Long> blankIds) {
        if (CollectionUtils.isEmpty(blankIds)) {
            return new ArrayList<>();
        }
        return newestBy(blankHistoryRepository.lambdaQuery().in(BlankHistory::getBlankId, blankIds)
                .eq(BlankHistory::getIsExist, true).list(), BlankHistory::getBlankId);
    }

    /**
     * 按 key 分组, 每组取 id 最大(最新)的一条
     */
    private List<BlankHistory> newestBy(List<BlankHistory> histories, Function<BlankHistory, Long> key) {
        return new ArrayList<>(histories.stream().filter(h -> Objects.nonNull(key.apply(h)))
                .collect(Collectors.toMap(key, h -> h, (a, b) -> a.getId() >= b.getId() ? a : b)).values());
    }
}
