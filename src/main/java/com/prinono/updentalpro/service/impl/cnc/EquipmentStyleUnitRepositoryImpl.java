/*
 * Bridges the CNC module's equipment style-unit records to the local mill equipment tooth table,
 * translating field names by hand in both directions. Reads fetch tooth rows for a set of
 * equipment ids and convert each one. Writes convert each DTO and save the batch. The two private
 * converters mirror each other: equipment id pairs with tradeEquipmentId, tooth id with
 * tradeStyleUnitId, and id and gmtCreate pass through unchanged.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentStyleUnitRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentStyleUnitDto;
import com.prinono.updentalpro.pojo.entity.MillEquipmentTooth;
import com.prinono.updentalpro.repository.MillEquipmentToothRepository;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class EquipmentStyleUnitRepositoryImpl implements EquipmentStyleUnitRepository {

    @Autowired
    private MillEquipmentToothRepository millEquipmentToothRepository;

    @Override
    public List<EquipmentStyleUnitDto> listByEquipmentIds(Set<Long> equipmentIds) {
        // No check guards the id set, so what an empty set returns depends on the repository. A
        // null row maps to a null element in the result.
        return millEquipmentToothRepository.listByEquipmentIds(equipmentIds)
                .stream().map(this::MillEquipmentToothConvertEquipmentStyleUnitDto).collect(Collectors.toList());
    }

    @Override
    public void saveBatch(List<EquipmentStyleUnitDto> equipmentStyleUnitDto) {
        // Null or empty input skips the conversion and the repository call entirely.
        if(CollectionUtils.isEmpty(equipmentStyleUnitDto)) return;
        List<MillEquipmentTooth> equipmentStyleUnits = equipmentStyleUnitDto.stream()
                .map(this::EquipmentStyleUnitDtoConvertTradeEquipmentStyleUnit)
                .collect(Collectors.toList());
        millEquipmentToothRepository.saveBatch(equipmentStyleUnits);
    }

    /**
     * Returns null for a null DTO. Only these four fields are copied, so any other entity fields
     * stay unset.
     */
    private MillEquipmentTooth EquipmentStyleUnitDtoConvertTradeEquipmentStyleUnit(EquipmentStyleUnitDto equipmentStyleUnitDto) {
        if (ObjectUtils.isEmpty(equipmentStyleUnitDto)) return null;
        MillEquipmentTooth tradeEquipmentStyleUnit = new MillEquipmentTooth();
        tradeEquipmentStyleUnit.setId(equipmentStyleUnitDto.getId());
        tradeEquipmentStyleUnit.setEquipmentId(equipmentStyleUnitDto.getTradeEquipmentId());
        tradeEquipmentStyleUnit.setToothId(equipmentStyleUnitDto.getTradeStyleUnitId());
        tradeEquipmentStyleUnit.setGmtCreate(equipmentStyleUnitDto.getGmtCreate());
        return tradeEquipmentStyleUnit;
    }

    private EquipmentStyleUnitDto MillEquipmentToothConvertEquipmentStyleUnitDto(MillEquipmentTooth millEquipmentTooth) {
        // Returns null for a null row. Only id, equipment, tooth and creation time reach the DTO.
        if (ObjectUtils.isEmpty(millEquipmentTooth)) return null;
        EquipmentStyleUnitDto equipmentStyleUnitDto = new EquipmentStyleUnitDto();
        equipmentStyleUnitDto.setId(millEquipmentTooth.getId());
        equipmentStyleUnitDto.setTradeEquipmentId(millEquipmentTooth.getEquipmentId());
        equipmentStyleUnitDto.setTradeStyleUnitId(millEquipmentTooth.getToothId());
        equipmentStyleUnitDto.setGmtCreate(millEquipmentTooth.getGmtCreate());
        return equipmentStyleUnitDto;
    }
}
