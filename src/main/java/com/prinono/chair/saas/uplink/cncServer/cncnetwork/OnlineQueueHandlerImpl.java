/*
 * Adapts CNC network-handler queue calls to this server's internal services. Each method starts
 * from the machine's hardware code. It then either forwards to the common operation service or to
 * a per-type strategy, picked by passing the equipment type as a string to the equipment
 * dispatcher. The queue query turns the strategy's cams into response entries with NC files,
 * batch-fetched materials, paths and a button code.
 */
package com.prinono.chair.saas.uplink.cncServer.cncnetwork;

import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.constants.CncCamQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncNcRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.EquipmentDataRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.ExceptionCode;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.AboutToBeProcessedCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EmbryopieceDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.NCDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.CncSiloReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.AboutToBeProcessedResp;
import com.prinono.chair.saas.uplink.cncServer.service.CncEquipment;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.chair.saas.uplink.cncServer.utils.BeanCopierUtil;
import com.prinono.cnc.networkhandler.handler.OnlineQueueHandler;
import com.prinono.cnc.networkhandler.model.request.CncCamQueueReq;
import com.prinono.cnc.networkhandler.model.request.ReclaimerReq;
import com.prinono.cnc.networkhandler.model.request.ResortReq;
import com.prinono.cnc.networkhandler.model.request.TopReq;
import com.prinono.cnc.networkhandler.model.request.UpdateCncQueueReq;
import com.prinono.cnc.networkhandler.model.response.NcListResp;
import com.prinono.cnc.networkhandler.model.response.NcMaterial;
import com.prinono.cnc.networkhandler.model.response.NewCncCamQueueResp;
import com.prinono.cnc.networkhandler.model.response.ProcessingQueueResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class OnlineQueueHandlerImpl implements OnlineQueueHandler {


	private static final Logger log = LogManager.getLogger(OnlineQueueHandlerImpl.class);

	@Autowired
	private EquipmentDataRepository equipmentDataRepository;
	@Autowired
	private CncEquipment cncEquipment;
	@Resource
	private EquipmentCommonOperationService equipmentCommonOperationService;
	@Autowired
	private FileOpreation fileOpreation;
	@Autowired
	private CncNcRepository cncNcRepository;
	@Autowired
	private ExceptionCode exceptionCode;

	@Override
	public Boolean updateCncQueue(UpdateCncQueueReq cncQueue) {
		// Copies the network request into the internal request class of the same simple name, and
		// reports true once the service returns.
		equipmentCommonOperationService.updateCncQueue(BeanCopierUtil.copy(cncQueue, com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq.class));
		return true;
	}

	@Override
	public ProcessingQueueResp getProcessingQueue(CncCamQueueReq cncCamQueueReq) {
		EquipmentDto equipment = equipmentDataRepository.getEquipmentBySerial(cncCamQueueReq.getHardwareCode());
		// The strategy is chosen by the type as text, so type 2 selects "2". The result carries
		// the cam being processed and the waiting cam queue.
		AboutToBeProcessedResp<? extends EmbryopieceDto> resp = cncEquipment.operate(String.valueOf(equipment.getEquipmentType())).getAboutToBeProcessedList(equipment.getId());
		ProcessingQueueResp processingQueueResp = new ProcessingQueueResp();
		// When no cam is in process the converter returns null, so inProcess is still a
		// one-element list holding null rather than an empty list.
		processingQueueResp.setInProcess(Collections.singletonList(aboutToBeProcessedCamDtoTransferNewCncCamQueueResp(resp.getProcesseingCam(), equipment)));
		processingQueueResp.setToBeProcessed(resp.getAboutToBeProcessedCamQueue().stream().map(dto -> aboutToBeProcessedCamDtoTransferNewCncCamQueueResp(dto, equipment)).collect(Collectors.toList()));
		return processingQueueResp;
	}

	/**
	 * Builds one queue entry from a cam; the equipment is passed through only to pick the button
	 * mapping by machine type.
	 */
	private NewCncCamQueueResp aboutToBeProcessedCamDtoTransferNewCncCamQueueResp(AboutToBeProcessedCamDto<? extends EmbryopieceDto> processeingCam, EquipmentDto equipment) {
		// For a plain DTO this is a null check, giving a null entry for a missing cam.
		if (ObjectUtils.isEmpty(processeingCam)) {
			return null;
		}
		NewCncCamQueueResp newCncCamQueueResp = new NewCncCamQueueResp();
		newCncCamQueueResp.setCamOrderId(processeingCam.getCamId());
		newCncCamQueueResp.setCamOrderName(processeingCam.getCamOtherName());
		// The cam's other name fills both the order name and the other name fields.
		newCncCamQueueResp.setOtherName(processeingCam.getCamOtherName());
		newCncCamQueueResp.setButton(this.convertButton(processeingCam.getCamStatus(), equipment));

		// Materials for all NC entries are fetched in one call keyed by queue id; an entry whose
		// id has no key gets a null material list.
		Map<Long, List<NcMaterial>> ncMaterialMap = cncNcRepository.getNcMaterials(processeingCam.getNcList().stream().map(NCDto::getQueueId).collect(Collectors.toSet()));
		List<NcListResp> ncListRespList = new ArrayList<>();
		for (NCDto ncDto : processeingCam.getNcList()) {
			NcListResp ncListResp = new NcListResp();
			ncListRespList.add(ncListResp);
			ncListResp.setId(ncDto.getQueueId());
			ncListResp.setDigitalModelName(ncDto.getNcOtherName());
			ncListResp.setSiloCode(processeingCam.getSiloCode());
			//状态6按0上报，其余原样
			ncListResp.setProcessingStatus(ncDto.getCncStatus() == 6 ? 0 : ncDto.getCncStatus());
			// The download flag is 0 only while the cam is waiting for fill, and 1 in any other
			// status; all NC entries of one cam share it.
			ncListResp.setIsDownload(processeingCam.getCamStatus().equals(CncCamQueueStatusEnum.WAITINGFILL.getStatus()) ? 0 : 1);
			ncListResp.setCncOtherName(ncDto.getNcOtherName());
			// Blank paths and paths already starting with http pass through unchanged; any other
			// value goes to httpsPathSplicing to build the returned path.
			ncListResp.setPath(StringUtils.isBlank(ncDto.getCloudUrl()) || ncDto.getCloudUrl().startsWith("http") ? ncDto.getCloudUrl() : fileOpreation.httpsPathSplicing(ncDto.getCloudUrl()));
			ncListResp.setSize(ncDto.getSize());
			ncListResp.setNcEmbryopiece(ncMaterialMap.get(ncDto.getQueueId()));
		}
		newCncCamQueueResp.setList(ncListRespList);
		return newCncCamQueueResp;
	}

	/**
	 * Equipment type 2 uses the five-way mapping below; every other type uses the two-way one.
	 */
	private Integer convertButton(Integer camQueueStatus, EquipmentDto equipment) {
		if (equipment.getEquipmentType().equals(2)) {
			return this.convertC420Button(camQueueStatus);
		} else {
			return this.convert53Button(camQueueStatus);
		}
	}

	private int convert53Button(Integer camQueueStatus) {
		// Waiting-for-fill maps to 5, every other status to 6.
		if (CncCamQueueStatusEnum.WAITINGFILL.getStatus() == camQueueStatus) {
			return 5;
		} else {
			return 6;
		}
	}

	private int convertC420Button(Integer camQueueStatus) {
		if (CncCamQueueStatusEnum.CNCING.getStatus() == camQueueStatus) {
			return 9;
		} else if (CncCamQueueStatusEnum.INLINE.getStatus() == camQueueStatus) {
			return 8;
		} else if (CncCamQueueStatusEnum.WAITINGFILL.getStatus() == camQueueStatus) {
			return 5;
		} else if (CncCamQueueStatusEnum.FINISHED.getStatus() == camQueueStatus) {
			return 6;
		} else {
			return 4;
		}
	}

	@Override
	public Boolean reclaimer(ReclaimerReq reclaimerReq) {
		// Only silo code, type, cam id and hardware code are carried over to the internal silo
		// request.
		CncSiloReq cncSiloReq = new CncSiloReq();
		cncSiloReq.setSiloCode(reclaimerReq.getSiloCode());
		cncSiloReq.setType(reclaimerReq.getType());
		cncSiloReq.setCamId(reclaimerReq.getCamId());
		cncSiloReq.setHardwareCode(reclaimerReq.getHardwareCode());
		equipmentCommonOperationService.reclaimer(cncSiloReq);
		return true;
	}

	@Override
	public Boolean resort(ResortReq resortReq) {
		EquipmentDto equipment;
		// Unlike the queue query, an unknown hardware code fails here with a device-not-found
		// runtime exception before anything is reordered.
		if (ObjectUtils.isEmpty(equipment = equipmentDataRepository.getEquipmentBySerial(resortReq.getHardwareCode()))) {
			throw new CncServerRuntimeException(exceptionCode.The_device_does_not_exist());
		}
		// The reported cam order ids become the internal request's cam ids, scoped to the resolved
		// equipment id.
		equipmentCommonOperationService.resort(new com.prinono.chair.saas.uplink.cncServer.pojo.req.ResortReq()
					.setEquipmentId(equipment.getId())
					.setCamIds(resortReq.getCamOrderIds())
		);
		return true;
	}

	@Override
	public Boolean top(TopReq topReq) {
		EquipmentDto equipment;
		if (ObjectUtils.isEmpty(equipment = equipmentDataRepository.getEquipmentBySerial(topReq.getHardwareCode()))) {
			throw new CncServerRuntimeException(exceptionCode.The_device_does_not_exist());
		}
		// Topping a cam goes through the per-type strategy instead of the common service used by
		// resort.
		cncEquipment.operate(String.valueOf(equipment.getEquipmentType())).top(new com.prinono.chair.saas.uplink.cncServer.pojo.req.TopReq()
				.setEquipmentId(equipment.getId())
				.setCamId(topReq.getCamOrderId())
		);
		return true;
	}
}
