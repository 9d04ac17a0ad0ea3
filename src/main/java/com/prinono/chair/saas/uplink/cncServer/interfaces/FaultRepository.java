/*
 * Storage contract for equipment fault log entries: look them up by equipment id, or save one.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;

import java.util.List;

public interface FaultRepository {

    List<EquipmentFaultLogDto> listByEquipmentId(Long equipmentId);

    void save(EquipmentFaultLogDto equipmentFaultLogDto);
}
