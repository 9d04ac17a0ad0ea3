/*
 * Reads and rebinds CAM detail rows by NC id. Two listing variants take the same NC id collection.
 * The other two methods detach those NCs from an equipment or bind them to an equipment id.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDetailDto;

import java.util.Collection;
import java.util.List;

public interface CamDetailRepository {
    List<TradeCamDetailDto> listByNcIds(Collection<Long> ncIds);

    List<TradeCamDetailDto> listByNcIdsV2(Collection<Long> ncIds);

    void removeEquipment(List<Long> ncIds, EquipmentDto equipment);

    void bindEquipment(List<Long> ncIds, Long equipmentId);
}
