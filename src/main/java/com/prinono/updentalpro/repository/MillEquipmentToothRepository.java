/*
 * Lists the tooth records that belong to any of a set of equipment ids.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.MillEquipmentTooth;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * (MillEquipmentTooth)表服务实现
 */
@Service
public class MillEquipmentToothRepository extends ServiceImpl<MillEquipmentTooth> {

    public List<MillEquipmentTooth> listByEquipmentIds(Collection<Long> equipmentIds) {
        // A null or empty id collection returns an immutable empty list without querying, so no in
        // condition is ever built with no values.
        if (CollectionUtils.isEmpty(equipmentIds)) {
            return Collections.emptyList();
        }
        return lambdaQuery().in(MillEquipmentTooth::getEquipmentId, equipmentIds).list();
    }
}
