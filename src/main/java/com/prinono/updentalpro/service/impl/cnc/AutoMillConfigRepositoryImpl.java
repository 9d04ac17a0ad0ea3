/*
 * Answers whether a mill should skip unfilled entries by reading the isSkip flag of the mill
 * equipment record.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.AutoMillConfigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 自动磨床配置 实现
 */
@Service
public class AutoMillConfigRepositoryImpl implements AutoMillConfigRepository {

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    /**
     * @param equipmentId 设备id
     * 是否跳过未填充
     */
    @Override
    public Boolean isSkipUnfilled(Long equipmentId) {
        // The flag is returned as stored, looked up by equipment id through the repository's
        // getById.
        return millEquipmentRepository.getById(equipmentId).getIsSkip();
    }
}
