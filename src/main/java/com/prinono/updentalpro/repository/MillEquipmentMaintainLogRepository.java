/*
 * Reads maintenance log records of a piece of equipment, either as a full list or as a count
 * narrowed by maintenance type and a time window.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.MillEquipmentMaintainLog;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 设备维护上传记录
 */
@Service
public class MillEquipmentMaintainLogRepository extends ServiceImpl<MillEquipmentMaintainLog> {

    public List<MillEquipmentMaintainLog> listByEquipmentId(Long equipmentId) {
        return lambdaQuery().eq(MillEquipmentMaintainLog::getEquipmentId, equipmentId).list();
    }

    /**
     * 根据时间段统计设备保养或更换/耗材数量
     *
     * @param equipmentId 设备ID
     * @param type        维护类型
     * @param startTime   开始时间(含)
     * @param endTime     结束时间(含)
     * @return 记录数量
     */
    public long getMaintainLogCountBetweenTime(Long equipmentId, int type, Integer startTime, Integer
            endTime) {

        // Both bounds are inclusive through gte and lte; for example, startTime 100 and endTime
        // 200 count logs whose maintainTime is 100, 150 or 200, but not 201.
        return lambdaQuery()
                .eq(MillEquipmentMaintainLog::getEquipmentId, equipmentId)
                .eq(MillEquipmentMaintainLog::getMaintainType, type)
                .gte(MillEquipmentMaintainLog::getMaintainTime, startTime)
                .lte(MillEquipmentMaintainLog::getMaintainTime, endTime)
                .count();
    }


}
