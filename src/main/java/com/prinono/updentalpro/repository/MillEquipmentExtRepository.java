/*
 * Reads the extension record of one piece of equipment, matching its equipment id through a lambda
 * query.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.MillEquipmentExt;

import org.springframework.stereotype.Service;

/**
 * 设备扩展信息
 */
@Service
public class MillEquipmentExtRepository extends ServiceImpl<MillEquipmentExt> {

    public MillEquipmentExt oneByEquipmentId(Long equipmentId) {
        return lambdaQuery().eq(MillEquipmentExt::getEquipmentId, equipmentId).one();
    }
}
