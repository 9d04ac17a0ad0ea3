/*
 * Lists every fault log record whose equipment id equals the given id, with no other filter and no
 * ordering applied.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.MillEquipmentFaultLog;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 设备故障记录上传记录
 */
@Service
public class MillEquipmentFaultLogRepository extends ServiceImpl<MillEquipmentFaultLog> {

    public List<MillEquipmentFaultLog> listByEquipmentId(Long equipmentId) {
        return lambdaQuery().eq(MillEquipmentFaultLog::getEquipmentId, equipmentId).list();
    }
}
