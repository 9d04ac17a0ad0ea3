/*
 * Spring bean over TradeEquipmentStyleUnit; its inherited list() feeds the mill equipment-tooth
 * sync via up3d.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.TradeEquipmentStyleUnit;

import org.springframework.stereotype.Service;

@Service
public class TradeEquipmentStyleUnitRepository extends ServiceImpl<TradeEquipmentStyleUnit> {
}
