/*
 * Lists and removes knife records of one piece of equipment. Removal deletes the matching records
 * outright rather than flagging them, unlike the jig deletes.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.MillEquipmentKnife;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * (MillEquipmentKnife)表服务实现
 */
@Service
public class MillEquipmentKnifeRepository extends ServiceImpl<MillEquipmentKnife> {

    public void removeByEquipmentId(Long equipmentId) {
        lambdaUpdate().eq(MillEquipmentKnife::getEquipmentId, equipmentId).remove();
    }

    public List<MillEquipmentKnife> listByEquipmentId(Long equipmentId) {
        return lambdaQuery().eq(MillEquipmentKnife::getEquipmentId, equipmentId).list();
    }
}
