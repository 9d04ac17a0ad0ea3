/*
 * Storage contract for equipment maintenance logs: list them by equipment, save one, or get an
 * Integer filtered by equipment, status, year and month.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentMaintainLogDto;

import java.util.List;

public interface MaintainRepository {

    List<EquipmentMaintainLogDto> listByEquipmentId(Long equipmentId);

    void save(EquipmentMaintainLogDto maintainLogDto);

    Integer getOneDayMaintainLogs(Long equipmentId, int status, Integer year, Integer months);
}
