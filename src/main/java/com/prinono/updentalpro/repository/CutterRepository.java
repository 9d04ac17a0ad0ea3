/*
 * Reads cutter records; listByEquipmentId returns every cutter whose equipmentId equals the given
 * id, with no other filter.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Cutter;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CutterRepository extends ServiceImpl<Cutter> {

    public List<Cutter> listByEquipmentId(Long equipmentId) {
        return lambdaQuery()
                .eq(Cutter::getEquipmentId, equipmentId)
                .list();
    }
}
