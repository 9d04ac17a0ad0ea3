/*
 * Spring bean giving inherited ServiceImpl operations on EquipmentFault, routed to up3d by the
 * package aspect.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.EquipmentFault;

import org.springframework.stereotype.Service;

@Service
public class EquipmentFaultRepository extends ServiceImpl<EquipmentFault> {
}
