/*
 * Adapts blank history records to the CNC server's cam detail contract. Both list lookups fetch
 * the newest history rows for a batch of NC queue ids and map each row to a TradeCamDetailDto. The
 * equipment methods write back through the same history service.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.CamDetailRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDetailDto;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.service.BlankHistoryService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @ClassName CamDetailRepositoryImpl
 */
@Service
public class CamDetailRepositoryImpl implements CamDetailRepository {

    @Autowired
    private BlankHistoryService blankHistoryService;

    /**
     * 根据nc队列 id List批量获取进度/钻刀 列表
     */
    @Override
    public List<TradeCamDetailDto> listByNcIds(Collection<Long> ncQueueIds) {
        List<BlankHistory> newestList;
        // A null or empty id collection short-circuits before the service call, so newestList is
        // assigned only when there are ids. An empty or null result also falls through to an empty
        // list.
        if (!CollectionUtils.isEmpty(ncQueueIds)
                && !CollectionUtils.isEmpty(newestList = blankHistoryService.listNewestByNcIds(ncQueueIds))) {
            return newestList.stream().map(this::structureTradeCamDetailDto).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<TradeCamDetailDto> listByNcIdsV2(Collection<Long> ncQueueIds) {
        List<BlankHistory> newestList;
        // Uses the same guard as listByNcIds; only the service query differs.
        if (!CollectionUtils.isEmpty(ncQueueIds)
                && !CollectionUtils.isEmpty(newestList = blankHistoryService.listNewestByNcIdsV2(ncQueueIds))) {
            return newestList.stream().map(this::structureTradeCamDetailDto).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * 去除设备
     *
     * @param ncQueueIds nc队列id列表
     * @param equipment  设备实类
     */
    @Override
    public void removeEquipment(List<Long> ncQueueIds, EquipmentDto equipment) {
        // Only the equipment's type is handed to replaceSysEquipment; its id is not used here.
        blankHistoryService.replaceSysEquipment(ncQueueIds, equipment.getEquipmentType());
    }

    @Override
    public void bindEquipment(List<Long> ncQueueIds, Long equipmentId) {
        // Binds by writing the given equipment id onto the history rows of the listed queues.
        blankHistoryService.updateEquipmentByNcIds(ncQueueIds, equipmentId);
    }

    /**
     * Field mapping: ncId becomes cncQueueId, camId becomes tradeCamId, orderId becomes
     * tradeinfoId, machineId becomes equipmentId and modelId becomes digitalModelId.
     */
    private TradeCamDetailDto structureTradeCamDetailDto(BlankHistory blankHistory) {
        TradeCamDetailDto tradeCamDetailDto = new TradeCamDetailDto();
        tradeCamDetailDto.setId(blankHistory.getId());
        tradeCamDetailDto.setCncQueueId(blankHistory.getNcId());
        tradeCamDetailDto.setTradeCamId(blankHistory.getCamId());
        tradeCamDetailDto.setTradeinfoId(blankHistory.getOrderId());
        tradeCamDetailDto.setEquipmentId(blankHistory.getMachineId());
        tradeCamDetailDto.setDigitalModelId(blankHistory.getModelId());
        return tradeCamDetailDto;
    }

}
