/*
 * Repository for EquipmentKnife entities from the dataSync package, with the inherited ServiceImpl
 * operations only.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.EquipmentKnife;

import org.springframework.stereotype.Service;

@Service
public class EquipmentKnifeRepository extends ServiceImpl<EquipmentKnife> {
}
