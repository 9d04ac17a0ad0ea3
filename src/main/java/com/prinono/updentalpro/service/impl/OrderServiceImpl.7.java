package com.prinono.updentalpro.service.impl;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.service.EquipmentCommonOperationService;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.ExpatriateStatus;
import com.prinono.updentalpro.enums.OperateProcessEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.dto.PublicTooth;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.ActiveDeviceReq;
import com.prinono.updentalpro.pojo.request.AddChairOrder;
import com.prinono.updentalpro.pojo.request.BaseOrderSendReq;
import com.prinono.updentalpro.pojo.request.ColorMap;
import com.prinono.updentalpro.pojo.request.OrderPageReq;
import com.prinono.updentalpro.pojo.request.SaveNestOrderReq;
import com.prinono.updentalpro.pojo.request.ThirdOrderCreateReq;
import com.prinono.updentalpro.pojo.response.NcMillDataResp;
import com.prinono.updentalpro.pojo.response.ReprocessingResp;
import com.prinono.updentalpro.pojo.response.SubModelAndSerialResp;
import com.prinono.updentalpro.pojo.response.SysColorRes;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.MillEquipmentJigService;
import com.prinono.updentalpro.service.MillService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.TokenService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class OrderServiceImpl implements OrderService {
    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private FileService fileService;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private FileRepository fileRepository;
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private InstallConfigService installConfigService;
    @Autowired
    private WorkFlowRepository workFlowRepository;
    @Autowired
    private TokenService tokenService;
    @Autowired
    private StartAppService startAppService;
    @Autowired
    private EquipmentCommonOperationService equipmentCommonOperationService;
    @Autowired
    private MillService millService;
    @Autowired
    private MillEquipmentRepository millEquipmentRepository;
    @Autowired
    private MillEquipmentJigService millEquipmentJigService;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    private void deleteOldFilesAndTooth(SaveNestOrderReq saveNestOrderReq, Order order) {
        List<Long> ids = saveNestOrderReq.getStlList().stream().map(SaveNestOrderReq.Stl::getId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        List<File> oldFiles = fileRepository.listByOrderIdAndType(order.getId(), ScanResultEnum.DESIGN_MODEL.code);
        List<File> deleteIds = oldFiles.stream().filter(t -> !ids.contains(t.getId())).collect(Collectors.toList());
        for (File deleteId : deleteIds) {
            deleteId.setIsExist(false);
            fileRepository.updateById(deleteId);
            Tooth tooth = toothRepository.oneByCondition(new SerachToothDto()
                    .setOrderId(deleteId.getOrderId()).setModelId(deleteId.getId()));
                tooth.setIsExist(false);
                toothRepository.updateById(tooth);
        }
    }

    @Override
    public List<Integer> getOrderStatus(OrderPageReq orderPageReq) {
        List<Order> list = orderRepository.listOrder(orderPageReq);
        List<Integer> allStatus = list.stream()
                .filter(t -> t.getIsExist().equals(true))
                .map(Order::getStatus)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        return allStatus.stream().map(t -> Objects.requireNonNull(OrderStatusEnum.getByCode(t)).chairOrderStatus).distinct().collect(Collectors.toList());
    }

    @Override
    public void updateOrderMillingFinish(Long orderId){
        List<NcMillDataResp> ncMillData = millService.getNcMillData(orderId);
        for (NcMillDataResp ncMillDatum : ncMillData) {
            UpdateCncQueueReq updateCncQueueReq = new UpdateCncQueueReq();
            updateCncQueueReq.setNcQueueIds(Collections.singletonList(ncMillDatum.getNcId()));
            updateCncQueueReq.setType(9);
            updateCncQueueReq.setHardwareCode(ncMillDatum.getHardwareCode());
            updateCncQueueReq.setEquipmentId(ncMillDatum.getEquipmentId());
            updateCncQueueReq.setSiloCode(ncMillDatum.getSilo());
            equipmentCommonOperationService.updateCncQueue(updateCncQueueReq);
        }
    }

    @Override
    public Boolean judgeOrderMilling(Long orderId) {
        List<File> files = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId).setType(ScanResultEnum.NC.code));
        List<FileExt> ncs = fileExtRepository.listByFileIds(files.stream().map(File::getId).collect(Collectors.toList()));
        return ncs.stream().map(FileExt::getHasMilled).filter(Objects::nonNull).filter(t -> t.equals(true)).findAny().orElse(false);
    }

    @Override
    public Boolean isExpatriate(Long orderId) {
        Order order = orderRepository.getById(orderId);
        return order.getExpatriateFlag();
    }

    @Override
    public ReprocessingResp getReprocessingByNcId(Long ncId) {
        if (ncId == null) {
            log.error("NC ID不能为空");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        List<BlankHistory> histories = blankHistoryRepository.listByNcId(ncId);
        if (CollectionUtils.isEmpty(histories)) {
            log.error("未找到NC对应的排版记录");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        Set<Long> orderIds = histories.stream().map(BlankHistory::getOrderId).filter(Objects::nonNull).collect(Collectors.toSet());
        if (orderIds.isEmpty()) {
            log.error("未找到NC对应的订单");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        if (orderIds.size() > 1) {
            log.error("当前NC包含多个订单，无法生成单个返工请求");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        List<Long> modelIds = histories.stream().map(BlankHistory::getModelId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(modelIds)) {
            log.error("未找到NC对应的模型");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        Long orderId = orderIds.iterator().next();
        Order order = orderRepository.getById(orderId);

        if (Objects.isNull(order) || !Boolean.TRUE.equals(order.getIsExist())) {
            log.error("订单不存在或已被删除，orderId:{}", orderId);
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        ReprocessingResp result = new ReprocessingResp();
        result.setOrderId(orderId);
        result.setStatus(order.getStatus());
        result.setPatientName(order.getPatientName());
        if (OrderTypeEnum.FullMouth.code.equals(order.getType())) {
            List<File> files = fileRepository.getByIds(modelIds);
            List<ReprocessingResp.ModelDTO> modelList = new ArrayList<>();
            files.forEach(o -> modelList.add(new ReprocessingResp.ModelDTO(o.getId(), o.getType())));
            result.setModelList(modelList);
            return result;
        }
        List<Tooth> teeth = toothRepository.listByModelIds(modelIds);
        List<String> toothNumbers = teeth.stream()
                .filter(tooth -> orderId.equals(tooth.getOrderId()))
                .map(Tooth::getNumber)
                .filter(StringUtils::isNotBlank)
                .flatMap(number -> Arrays.stream(number.split(",")))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(toothNumbers)) {
            log.error("未找到NC对应的牙位");
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED);
        }
        result.setToothNumbers(toothNumbers);
        return result;
    }


    @NotNull
    private ActiveDeviceReq buildActiveDeviceReq(Order order) {
        ActiveDeviceReq activeDeviceReq = new ActiveDeviceReq();
        activeDeviceReq.setType(4);
        activeDeviceReq.setCategory(1);
        activeDeviceReq.setDeviceType(4);
        activeDeviceReq.setDeviceCategory(1);
        activeDeviceReq.setIsHardware(1);
        activeDeviceReq.setCustId(TokenContextHolder.getCompanyId());
        activeDeviceReq.setCpuId(order.getIntraoralCpuId());
        Token tokenEntity = tokenService.getTokenEntity();
        if (tokenEntity != null) {
            activeDeviceReq.setToken(tokenEntity.getToken());
        }
        return activeDeviceReq;
    }

	@Override
	public AddChairOrder buildAddChairOrder(Order order) {
		AddChairOrder addChairOrder = new AddChairOrder();
		addChairOrder.setOrderType(OrderTypeEnum.transformOrderType(order.getType()));
		addChairOrder.setChairOrderStatus(transformChairOrderStatus(order.getStatus()));
		Patient patient = patientRepository.getById(order.getPatientId());
		addChairOrder.setPatientName(order.getPatientName());
		addChairOrder.setIfGenre(order.getIfGenre());
		addChairOrder.setPatientBirthdate(patient.getBirthday());
		addChairOrder.setPatientSex(patient.getGender());
		addChairOrder.setPregnant(patient.getPregnant());
		addChairOrder.setLabMemo(order.getPatientLawsuit());
		addChairOrder.setDoctorMemo(order.getRemark());
		addChairOrder.setOrthodonticsItem(order.getOrthoItem() != null ? order.getOrthoItem().toString() : "");
		addChairOrder.setDoctorName(order.getDoctorName());
		List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(order.getId()).setIsExternal(false));
		List<PublicTooth> toothList = teeth.stream().map(t -> {
			PublicTooth publicTooth = new PublicTooth();
			publicTooth.setId(t.getId());
			publicTooth.setTooth(t.getNumber());
			publicTooth.setFinishMaterialId(t.getBrandId());
			publicTooth.setFinishMaterialName(Optional.ofNullable(brandRepository.getById(t.getBrandId())).map(Brand::getName).orElse(null));
			publicTooth.setSysMaterialId(t.getMaterialId());
			publicTooth.setSysMaterialName(Optional.ofNullable(materialClassRepository.getById(t.getMaterialId())).map(MaterialClass::getMaterialName).orElse(null));
			publicTooth.setColorId(t.getColorId());
			publicTooth.setStyleType(Optional.ofNullable(t.getRepairType()).map(Long::valueOf).orElse(0L));
			return publicTooth;
		}).collect(Collectors.toList());
		addChairOrder.setToothList(toothList);
		return addChairOrder;
	}

	private String transformChairOrderStatus(Integer tradeStatus) {
		String chairOrderStatus = "Scan";
		if (tradeStatus.equals(OrderStatusEnum.WAIT_SCAN_MODEL.code) || tradeStatus.equals(OrderStatusEnum.IN_SCAN_MODEL.code)) {
			chairOrderStatus = "Scan";
		} else if (tradeStatus.equals(OrderStatusEnum.WAIT_DESIGN.code) || tradeStatus.equals(OrderStatusEnum.IN_DESIGN.code)) {
			chairOrderStatus = "Design";
		} else if (tradeStatus.equals(OrderStatusEnum.WAIT_PROCESSING.code) || tradeStatus.equals(OrderStatusEnum.IN_PROCESSING.code)) {
			chairOrderStatus = "Processing";
		} else if (tradeStatus.equals(OrderStatusEnum.WAIT_MILLING.code) || tradeStatus.equals(OrderStatusEnum.IN_MILLING.code)) {
			chairOrderStatus = "Milling";
		} else if (tradeStatus.equals(OrderStatusEnum.ORDER_FINISHED.code)) {
			chairOrderStatus = "Finish";
		}
		return chairOrderStatus;
	}

	@Override
	public R<List<SubModelAndSerialResp>> expatriateOrder(BaseOrderSendReq req) {
		if (Objects.isNull(TokenContextHolder.getCompanyId())) {
			throw new BusinessRuntimeException(StateCodeEnum.PLEASE_LOGIN.code, StateCodeEnum.PLEASE_LOGIN.getMsg());
		}
		httpRemoteUrlService.getCompany(TokenContextHolder.getCompanyId());
		Token tokenEntity = tokenService.getTokenEntity();
		PublicCompanyDto expatriateCompany = httpRemoteUrlService.getCompany(req.getExpatriateCompany());
		if (StringUtils.isBlank(expatriateCompany.getEmail())) {
			throw new BusinessRuntimeException(StateCodeEnum.THE_COMPANY_HAS_NO_EMAIL.code, StateCodeEnum.THE_COMPANY_HAS_NO_EMAIL.getMsg());
		}
		Order order = orderRepository.getById(req.getTradeinfoId());
		if (order.getExpatriateFlag()) {
			throw new BusinessRuntimeException(StateCodeEnum.The_order_has_been_dispatched);
		}
		if (!Arrays.asList(OrderTypeEnum.Repair.code, OrderTypeEnum.Plant.code).contains(order.getType())) {
			throw new BusinessRuntimeException(StateCodeEnum.only_repair_or_planting_type_assignments_are_supported);
		}
		if (startAppService.checkToothBeforeScanner(order.getId()).equals(2)) {
			throw new BusinessRuntimeException(StateCodeEnum.There_are_no_production_requirements_for_the_current_order);
		}
		if (!Arrays.asList(OrderStatusEnum.WAIT_DESIGN.code,OrderStatusEnum.SCANNED.code).contains(order.getStatus())) {
			throw new BusinessRuntimeException(StateCodeEnum.The_current_order_has_started_production_and_cannot_be_dispatched);
		}
		List<MillEquipment> equipmentList = millEquipmentRepository.getEquipmentList();
		if ((req.getContent().equals(2)) && equipmentList.isEmpty()) {
			throw new BusinessRuntimeException(StateCodeEnum.There_is_no_available_processing_machine);
		}
		R<List<SubModelAndSerialResp>> listR = millEquipmentJigService.checkMillEquipmentJig();
		if (!listR.getData().isEmpty()){
			return listR;
		}
		Long fileId = fileService.uploadPatientZip(req.getTradeinfoId(), true);
		this.saveChairOrder(req.getTradeinfoId());
		installConfigService.updateOrderByOperate(req.getTradeinfoId(), OperateProcessEnum.expatriateOrder);
		workFlowRepository.save(buildExpWorkFlow(req));
		ThirdOrderCreateReq thirdOrderCreateReq = new ThirdOrderCreateReq();
		thirdOrderCreateReq.setBaseOrder(buildThirdBaseOrderDto(order, req));
		thirdOrderCreateReq.setStyleUnits(buildThirdStyleUnitDtos(order));
		thirdOrderCreateReq.setScanFile(buildThirdModelFileDto(fileId));
		thirdOrderCreateReq.setTechType(req.getContent() - 1);
		thirdOrderCreateReq.setEmail(StringUtils.isBlank(tokenEntity.getPersonalInformationDto().getEmail()) ? "" : tokenEntity.getPersonalInformationDto().getEmail());
		thirdOrderCreateReq.setReceiveCompanyId(req.getExpatriateCompany());
		setColors(thirdOrderCreateReq);
		thirdOrderCreateReq.setMaterials(buildMaterials());
		thirdOrderCreateReq.setMachines(buildMachineDtoList());
		if (req.getContent().equals(2)) {
			if (CollectionUtils.isEmpty(thirdOrderCreateReq.getMachines())){
				throw new BusinessRuntimeException(StateCodeEnum.Please_enter_the_machine_information_first_before_sending_it_to_the_design_center);
			}
		}
		order.setExpatriateItem(req.getContent());
		order.setExpatriateFlag(true);
		order.setExpatriateDeliveryStatus(ExpatriateStatus.RECEIVED.getStatus());
		order.setExpatriateCompany(expatriateCompany.getName());
		httpRemoteUrlService.createOrder(thirdOrderCreateReq);
		orderRepository.updateById(order);
		return R.success();
	}



	private void setColors(ThirdOrderCreateReq thirdOrderCreateReq) {
		thirdOrderCreateReq.setColors(new ArrayList<>());
		List<SysColorRes> allColors = colorMapper.getAllColors();
		for (SysColorRes allColor : allColors) {
			ColorMap colorMap = new ColorMap();
			colorMap.setId(allColor.getId());
			colorMap.setColor(allColor.getColorName());
			thirdOrderCreateReq.getColors().add(colorMap);
		}
	}
}
