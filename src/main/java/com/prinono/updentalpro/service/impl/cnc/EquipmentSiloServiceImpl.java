/*
 * Serves the CNC module's silo data for one equipment from the local EquipmentSilo table,
 * converting between rows and DTOs by property copying. When an equipment has no stored silos,
 * reads fall back to twelve enabled silos built in memory and not saved. Batch delete and batch
 * save both return early on null or empty input.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.AbstractCncEquipmentSiloService;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentSiloDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.SiloDto;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.updentalpro.pojo.entity.EquipmentSilo;
import com.prinono.updentalpro.repository.EquipmentSiloRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Primary
public class EquipmentSiloServiceImpl extends AbstractCncEquipmentSiloService {

    @Autowired
    private EquipmentSiloRepository equipmentSiloRepository;

    @Override
    public List<EquipmentSiloDto> getSiloList(Long equipmentId) {
        List<EquipmentSilo> equipmentSilos = equipmentSiloRepository.listByEquipmentId(equipmentId);
        // A null or empty result brings in the defaults, but a single stored silo suppresses all
        // twelve of them. Each result is therefore either fully stored or fully synthetic.
        return CollectionUtils.isEmpty(equipmentSilos) ?  BeanCopierUtil.copyList(getDefaultSilo(equipmentId),EquipmentSiloDto.class) : BeanCopierUtil.copyList(equipmentSilos,EquipmentSiloDto.class);
    }

    @Override
    public void removeBatchByEquipmentIds(Collection<Long> equipmentIds) {
        if (CollectionUtils.isEmpty(equipmentIds)) return;
        equipmentSiloRepository.removeBatchByEquipmentIds(equipmentIds);
    }

    @Override
    public void saveBatch(List<SiloDto> equipmentSilos) {
        // CollectionUtils.isEmpty treats null as empty, so a null list also skips the repository.
        if (CollectionUtils.isEmpty(equipmentSilos)) return;
        equipmentSiloRepository.saveBatch(BeanCopierUtil.copyList(equipmentSilos,EquipmentSilo.class));
    }

    private List<EquipmentSilo> getDefaultSilo(Long  equipmentId) {
        List<EquipmentSilo> list = new ArrayList<>();

        // Builds silos 1 through 12, each with an id and silo code equal to the loop index and a
        // status of true. For equipment 7 the first entry is id 1, code 1, equipment 7, and the
        // last is id 12, code 12.
        for (int i = 1; i <= 12; i++) {
            EquipmentSilo equipmentSilo = new EquipmentSilo();
            equipmentSilo.setId((long)i);
            equipmentSilo.setEquipmentId(equipmentId);
            equipmentSilo.setSiloCode(i);
            equipmentSilo.setCncSiloStatus(true);
            list.add(equipmentSilo);
        }
        return list;
    }
}
