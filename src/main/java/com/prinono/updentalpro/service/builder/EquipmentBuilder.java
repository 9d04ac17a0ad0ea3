/*
 * Maps mill or system equipment records to CamEquipmentDto. Both builders fill version and serial
 * with the equipment type's name.
 */
package com.prinono.updentalpro.service.builder;

import com.prinono.updentalpro.pojo.dto.CamEquipmentDto;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.SysEquipment;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class EquipmentBuilder {
    /**
     * The SysEquipment is found in the caller's map under the mill's equipmentType. The DTO's own
     * id and name come from the mill, and its model fields come from that type entry.
     */
    public CamEquipmentDto buildCamEquipmentDto(MillEquipment millEquipment, Map<Integer, SysEquipment> equpimentTypeMap ) {
        SysEquipment sysEquipment = equpimentTypeMap.get(millEquipment.getEquipmentType());
        CamEquipmentDto dto = new CamEquipmentDto();
        dto.setEquipmentId(millEquipment.getId());
        dto.setEquipmentName(millEquipment.getName());
        dto.setEquipmentModel(sysEquipment.getName());
        // intValue narrows the type's Long id into the int model id.
        dto.setEquipmentModelId(sysEquipment.getId().intValue());
        dto.setVersion(sysEquipment.getName());
        dto.setSerial(sysEquipment.getName());
        return dto;
    }

    /**
     * With only a SysEquipment, one record supplies both the equipment and its model. equipmentId
     * and equipmentModelId therefore carry the same id, and the name appears in all four text
     * fields.
     */
    public CamEquipmentDto buildCamEquipmentDto(SysEquipment sysEquipment) {
        CamEquipmentDto dto = new CamEquipmentDto();
        dto.setEquipmentId(sysEquipment.getId());
        dto.setEquipmentName(sysEquipment.getName());
        dto.setEquipmentModel(sysEquipment.getName());
        dto.setEquipmentModelId(sysEquipment.getId().intValue());
        dto.setVersion(sysEquipment.getName());
        dto.setSerial(sysEquipment.getName());
        return dto;
    }
}
