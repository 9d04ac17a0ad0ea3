/*
 * Knife rows per machine, with removal by equipment id and a batch save.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentKnifeDto;

import java.util.List;

public interface EquipmentKnifeRepository {
    void removeByEquipmentId(Long equipmentId);

    void saveBatch(List<EquipmentKnifeDto> knives);
}
