/*
 * Stores CAM records: reads by one or many ids, updates one or a batch, clears a CAM's silo, and
 * detaches or binds CAM ids to an equipment. reclaiming clears the silo first and then rewrites
 * the CAM's equipment id and name through updateById.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDto;

import java.util.Collection;
import java.util.List;

public interface CamRepository {
    TradeCamDto getById(Long camId);

    List<TradeCamDto> listByIds(Collection<Long> camIds);

    void updateById(TradeCamDto tradeCamDto);

    void clearSilo(Long camId);

    void updateBatchByIds(List<TradeCamDto> tradeCams);

    void removeEquipment(Collection<Long> camIds, EquipmentDto equipment);

    void bindEquipments(Collection<Long> camIds, EquipmentDto equipment);
}
