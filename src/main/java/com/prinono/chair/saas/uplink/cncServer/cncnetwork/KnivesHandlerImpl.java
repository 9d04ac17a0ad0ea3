/*
 * Replaces the stored knife set of one machine with the set it reports. The machine is found by
 * its hardware code, and each reported knife is copied into an equipment knife record tagged with
 * that machine's id. The auto-change flag is updated, then the old knives are deleted and the new
 * list is saved, in that order.
 */
package com.prinono.chair.saas.uplink.cncServer.cncnetwork;

import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentKnifeRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentKnifeDto;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.cnc.networkhandler.handler.KnivesHandler;
import com.prinono.cnc.networkhandler.model.dto.KnifeDto;
import com.prinono.cnc.networkhandler.model.request.KnivesReq;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设备刀具协议
 */
@Service
public class KnivesHandlerImpl implements KnivesHandler {

	@Autowired
	private EquipmentDataRepository equipmentDataRepository;
	@Autowired
	private EquipmentKnifeRepository equipmentKnifeRepository;

	@Override
	public Boolean knives(KnivesReq knivesReq) {
		EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(knivesReq.getHardwareCode());
		List<EquipmentKnifeDto> list = new ArrayList<>();
		// An empty knife list still runs the delete below, so the machine ends up with no stored
		// knives.
		for (KnifeDto knife : knivesReq.getKnives()) {
			EquipmentKnifeDto copy = BeanCopierUtil.copy(knife, EquipmentKnifeDto.class);
			copy.setEquipmentId(equipment.getId());
			list.add(copy);
		}
		//更新自动换刀状态
		equipmentDataRepository.updateAutoChange(equipment.getId(), knivesReq.getAutoChange());
		//删除原有刀具
		equipmentKnifeRepository.removeByEquipmentId(equipment.getId());
		//添加新的刀具
		equipmentKnifeRepository.saveBatch(list);
		// Returns true whenever the calls above complete without throwing.
		return true;
	}
}
