/*
 * Reads style-unit rows for a set of equipment ids and saves a list of them in one batch call.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentStyleUnitDto;

import java.util.List;
import java.util.Set;

public interface EquipmentStyleUnitRepository {
    List<EquipmentStyleUnitDto> listByEquipmentIds(Set<Long> equipmentIds);

    void saveBatch(List<EquipmentStyleUnitDto> equipmentStyleUnitDtoList);
}
