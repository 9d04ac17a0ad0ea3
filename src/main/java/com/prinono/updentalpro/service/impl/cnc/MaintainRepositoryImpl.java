/*
 * Adapts the CNC module's maintenance log operations to the local MillEquipmentMaintainLog
 * repository. Reads copy entities to DTOs and sort them by maintenance time. Saves convert a DTO
 * field by field. A count query returns how many logs of one type fall within a time window.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.MaintainRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentMaintainLogDto;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.updentalpro.pojo.entity.MillEquipmentMaintainLog;
import com.prinono.updentalpro.repository.MillEquipmentMaintainLogRepository;

import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintainRepositoryImpl implements MaintainRepository {

    @Autowired
    private MillEquipmentMaintainLogRepository millEquipmentMaintainLogRepository;

    @Override
    public List<EquipmentMaintainLogDto> listByEquipmentId(Long equipmentId) {

        List<MillEquipmentMaintainLog> equipmentLogs = millEquipmentMaintainLogRepository.listByEquipmentId(equipmentId);

        List<EquipmentMaintainLogDto> maintainLogDtos = BeanCopierUtil.copyList(equipmentLogs, EquipmentMaintainLogDto.class);

        // Sorts ascending in place, so the copied list must be mutable; logs with times 30, 10, 20
        // come back as 10, 20, 30. comparingInt unboxes each time, so every log needs a non-null
        // maintainTime.
        maintainLogDtos.sort(Comparator.comparingInt(EquipmentMaintainLogDto::getMaintainTime));

        return maintainLogDtos;
    }

    @Override
    public void save(EquipmentMaintainLogDto tradeEquipmentLog) {
        millEquipmentMaintainLogRepository.save(EquipmentMaintainLogDtoConvertEquipmentMaintainLog(tradeEquipmentLog));
    }

    /**
     * Only id, equipment id, type and time are carried over, so other entity fields stay unset.
     */
    private MillEquipmentMaintainLog EquipmentMaintainLogDtoConvertEquipmentMaintainLog(EquipmentMaintainLogDto tradeEquipmentLog) {
        MillEquipmentMaintainLog maintainLog = new MillEquipmentMaintainLog();
        maintainLog.setId(tradeEquipmentLog.getId());
        maintainLog.setEquipmentId(tradeEquipmentLog.getEquipmentId());
        maintainLog.setMaintainType(tradeEquipmentLog.getMaintainType());
        maintainLog.setMaintainTime(tradeEquipmentLog.getMaintainTime());
        return maintainLog;
    }

    @Override
    public Integer getOneDayMaintainLogs(Long equipmentId, int type, Integer startTime, Integer endTime) {
        // toIntExact throws ArithmeticException if the count exceeds the int range, rather than
        // wrapping around.
        return Math.toIntExact(millEquipmentMaintainLogRepository.getMaintainLogCountBetweenTime(equipmentId, type, startTime, endTime));
    }
    
}
