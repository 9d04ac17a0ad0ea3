/*
 * Stores silo state reported by a CNC machine. Both methods load the machine by hardware code,
 * overwrite its calibration and milling silo fields, and save it by id. The status call also
 * replaces the machine's silo rows. The trade-equipment call can also set the calibration status
 * and the refuelling flag.
 */
package com.prinono.chair.saas.uplink.cncServer.cncnetwork;

import com.prinono.chair.saas.uplink.cncServer.constants.EquipmentStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncEquipmentSiloService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.SiloDto;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.cnc.networkhandler.handler.SiloHandler;
import com.prinono.cnc.networkhandler.model.request.CncSiloStatusReq;
import com.prinono.cnc.networkhandler.model.request.UpdateEquipmentReq;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 燥料仓协议
 */
@Service
public class SiloHandlerImpl implements SiloHandler {

	@Autowired
	private EquipmentDataRepository equipmentDataRepository;
	@Autowired
	private CncEquipmentSiloService cncEquipmentSiloService;

	@Override
	public Boolean updateCncSiloStatus(CncSiloStatusReq cncSiloStatusReq) {
		EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncSiloStatusReq.getHardwareCode());
		equipment.setCalibrationSilo(cncSiloStatusReq.getCalibrationSilo());
		equipment.setMillingSilo(cncSiloStatusReq.getMillingSilo());
		equipmentDataRepository.updateById(equipment);
		List<SiloDto> equipmentSilos = BeanCopierUtil.copyList(cncSiloStatusReq.getCncSilo(), SiloDto.class);
		equipmentSilos.forEach(silo -> silo.setEquipmentId(equipment.getId()));
		// Every copied silo was tagged with this machine's id, so this set holds that one id, or
		// is empty when no silos were reported.
		Set<Long> equipmentIds = equipmentSilos.stream().map(SiloDto::getEquipmentId).collect(Collectors.toSet());
		//删除原有设备仓位信息
		cncEquipmentSiloService.removeBatchByEquipmentIds(equipmentIds);
		//添加新设备仓位信息
		cncEquipmentSiloService.saveBatch(equipmentSilos);
		return true;
	}

	@Override
	public Boolean updateTradeEquipment(UpdateEquipmentReq updateTradeEquipmentReq) {
		EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(updateTradeEquipmentReq.getHardwareCode());
		// Flags are applied only when equal to 1; any other value leaves the stored status and
		// refuelling flag as they were, so neither is ever cleared here.
		if (updateTradeEquipmentReq.getIsCalibration() == 1) {
			equipment.setStatus(EquipmentStatusEnum.CALIBRATION.code);
		}
		if (updateTradeEquipmentReq.getIsRefueling() == 1) {
			equipment.setIsRefueling(true);
		}
		// Silo fields are overwritten whatever the request holds, unlike the two flags above,
		// which only ever set values.
		equipment.setCalibrationSilo(updateTradeEquipmentReq.getCalibrationSilo());
		equipment.setMillingSilo(updateTradeEquipmentReq.getMillingSilo());
		equipmentDataRepository.updateById(equipment);
		return true;
	}
}
