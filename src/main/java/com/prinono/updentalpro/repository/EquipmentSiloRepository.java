/*
 * Reads and bulk-deletes silo records tied to equipment through equipmentId.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.EquipmentSilo;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class EquipmentSiloRepository extends ServiceImpl<EquipmentSilo> {

    public List<EquipmentSilo> listByEquipmentId(Long equipmentId) {
        return lambdaQuery()
                .eq(EquipmentSilo::getEquipmentId, equipmentId)
                .list();
    }

    public void removeBatchByEquipmentIds(Collection<Long> equipmentIds) {
        // Physically removes every silo whose equipmentId is in the collection, in one request,
        // with no soft-delete flag.
        lambdaUpdate()
                .in(EquipmentSilo::getEquipmentId, equipmentIds)
                .remove();
    }
}
