/*
 * Adapts the CNC module's knife persistence interface onto the local mill-equipment knife
 * repository. It deletes by equipment id and converts DTO batches to MillEquipmentKnife entities
 * before saving them.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentKnifeRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentKnifeDto;
import com.prinono.updentalpro.pojo.entity.MillEquipmentKnife;
import com.prinono.updentalpro.repository.MillEquipmentKnifeRepository;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EquipmentKnifeRepositoryImpl implements EquipmentKnifeRepository {

    @Autowired
    private MillEquipmentKnifeRepository millEquipmentKnifeRepository;

    @Override
    public void removeByEquipmentId(Long  equipmentId) {
        millEquipmentKnifeRepository.removeByEquipmentId(equipmentId);
    }

    @Override
    public void saveBatch(List<EquipmentKnifeDto> equipmentKnifeDtos) {

        // Each DTO is copied into a new MillEquipmentKnife by property copying. No emptiness check
        // guards this call, so an empty list goes straight to the repository.
        millEquipmentKnifeRepository.saveBatch(BeanCopierUtil.copyList(equipmentKnifeDtos, MillEquipmentKnife.class));

    }

}
