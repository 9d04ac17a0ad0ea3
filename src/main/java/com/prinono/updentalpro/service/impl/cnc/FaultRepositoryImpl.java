/*
 * Maps the CNC module's equipment fault log operations onto the local MillEquipmentFaultLog
 * repository. Reads copy entities to DTOs, and saves copy one DTO into a new entity, both by
 * matching property names.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.FaultRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.updentalpro.pojo.entity.MillEquipmentFaultLog;
import com.prinono.updentalpro.repository.MillEquipmentFaultLogRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FaultRepositoryImpl implements FaultRepository {

    @Autowired
    private MillEquipmentFaultLogRepository millEquipmentFaultLogRepository;

    @Override
    public List<EquipmentFaultLogDto> listByEquipmentId(Long  equipmentId) {
        List<MillEquipmentFaultLog> faultLogs = millEquipmentFaultLogRepository.listByEquipmentId(equipmentId);
        // The target type differs from the entity, so the returned list holds new DTO objects, and
        // changing them does not touch the fetched entities.
        return BeanCopierUtil.copyList(faultLogs,EquipmentFaultLogDto.class);
    }

    @Override
    public void save(EquipmentFaultLogDto record) {
        millEquipmentFaultLogRepository.save(BeanCopierUtil.copy(record,MillEquipmentFaultLog.class));
    }

}
