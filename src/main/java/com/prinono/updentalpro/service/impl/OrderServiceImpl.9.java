package com.prinono.updentalpro.service.impl;
import com.prinono.updentalpro.enums.AutoCamBatchStatusEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.GenreEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.CadResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResult;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.frame.workflow.WorkFlowParameter;
import com.prinono.updentalpro.pojo.dto.SorealMessageDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Doctor;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.OrderFinish;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.ProcessDetail;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.SaveOrderReq;
import com.prinono.updentalpro.pojo.request.SaveOrthodonticOrderReq;
import com.prinono.updentalpro.pojo.request.SaveRepairAndPlantOrderReq;
import com.prinono.updentalpro.pojo.response.AutoCamBatchDetailInfoResp;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.SendContractLabResp;
import com.prinono.updentalpro.pojo.response.SimpleOrderInfo;
import com.prinono.updentalpro.pojo.response.StatusResp;
import com.prinono.updentalpro.pojo.response.ToothResp;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.TempRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AiCrownStatusService;
import com.prinono.updentalpro.service.AutoCamBatchService;
import com.prinono.updentalpro.service.DoctorService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.PatientService;
import com.prinono.updentalpro.service.ToothService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.IdentityTrans;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class OrderServiceImpl implements OrderService {

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private ToothService toothService;

    @Autowired
    private PatientService patientService;

    @Autowired
    private DoctorService doctorService;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private FileRepository fileRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private TempRepository tempRepository;

    @Autowired
    private AutoCamBatchService autoCamBatchService;

    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;

    @Autowired
    private AiCrownStatusService aiCrownStatusService;

    @Autowired
    private International international;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private OrderFinishRepository orderFinishRepository;


    @Override
    public StatusResp getStatusByOrderId(Long orderId) {
        StatusResp statusResp = new StatusResp();
        Integer status = orderRepository.getById(orderId).getStatus();
        OrderFinish orderFinish = orderFinishRepository.getByOrderId(orderId);
        statusResp.setStatus(status);
        List<StatusResp.Time> list = new ArrayList<>();
        List<ProcessDetail> process = getCreateOrderProcessByOrderId(orderId);
        if (Objects.nonNull(orderFinish)) {
            if (process.size() == 3) {
                list.add(new StatusResp.Time().setId(1L).setCreatTime(orderFinish.getCreatTime()));
                list.add(new StatusResp.Time().setId(2L).setCreatTime(orderFinish.getNestTime()));
                list.add(new StatusResp.Time().setId(3L).setCreatTime(orderFinish.getProcessTime()));

            } else {
                list.add(new StatusResp.Time().setId(1L).setCreatTime(orderFinish.getCreatTime()));
                list.add(new StatusResp.Time().setId(2L).setCreatTime(orderFinish.getScanTime()));
                list.add(new StatusResp.Time().setId(3L).setCreatTime(orderFinish.getDesignTime()));
                list.add(new StatusResp.Time().setId(4L).setCreatTime(orderFinish.getNestTime()));
                list.add(new StatusResp.Time().setId(5L).setCreatTime(orderFinish.getProcessTime()));
            }
        }
        statusResp.setTime(list);
        InstallConfigResp installConfig = installConfigService.getInstallConfig();
        if (installConfig.getIsOnlyOral().equals(1)) {
            statusResp.setStatus(OrderStatusEnum.SCANNED.code);
        }
        return statusResp;
    }

    @Override
    public Long getCuspyCompany() {
        return httpRemoteUrlService.getCuspyCompany();
    }

    @Override
    public List<Integer> getOrderReturnList(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            return null;
        }
        List<Integer> resultList = new ArrayList<>();
        for (OrderStatusEnum orderStatusEnum : OrderStatusEnum.getOrderStatusBeforeList(order.getStatus())) {
            resultList.add(orderStatusEnum.code);
        }
        return resultList;
    }

    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.RETURN_PROCESS, flow = EnableWorkFlow.FlowEnum.full)
    public Boolean returnOrder(@WorkFlowParameter(WorkFlowParameter.Parameter.orderId)Long orderId, @WorkFlowParameter(WorkFlowParameter.Parameter.returnProcess)Integer returnType) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            return false;
        }
        order.setStatus(returnType);
        orderRepository.updateById(order);
        Integer chairOrderStatus = Objects.requireNonNull(OrderStatusEnum.getByCode(returnType)).chairOrderStatus;
        //修改菌牙
        List<Tooth> toothList = toothService.getToothList(orderId);
        if (!CollectionUtils.isEmpty(toothList)) {
            toothList.forEach(tooth -> tooth.setStatus(ToothStatusEnum.returnCodeByOrderStatus(order.getStatus(), tooth.getStatus())));
            toothRepository.updateBatchByIds(toothList);
        }
        if (chairOrderStatus.equals(OrderStatusEnum.WAIT_SCAN_MODEL.chairOrderStatus)) {
            if (aiCrownStatusService.isBeingAiCrown(orderId).getIsBeingAiCrown()) {
                throw new BusinessRuntimeException(StateCodeEnum.THE_ORDER_IS_GENERATING_AN_AI_CROWN);
            }
            List<Integer> types = new CadResult() {
            }.codes();
            types.addAll(new ScanResult() {
            }.codes());
            fileRepository.deleteByOrderIdAndTypes(orderId, types);
            tempRepository.deleteByOrderIdAndResources(orderId, Arrays.asList(SoftWareType.AI_CROWN.getCode(), SoftWareType.DESIGNER.getCode(), SoftWareType.CROWN_GENERATOR.getCode(),
                    SoftWareType.CADCAM.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));
        }
        //如果进入待设计节点，
        if (chairOrderStatus.equals(OrderStatusEnum.WAIT_DESIGN.chairOrderStatus)) {
            if (aiCrownStatusService.isBeingAiCrown(orderId).getIsBeingAiCrown()) {
                throw new BusinessRuntimeException(StateCodeEnum.THE_ORDER_IS_GENERATING_AN_AI_CROWN);
            }
            fileRepository.deleteByOrderIdAndTypes(orderId, new CadResult() {
            }.codes());
            tempRepository.deleteByOrderIdAndResources(orderId, Arrays.asList(SoftWareType.AI_CROWN.getCode(), SoftWareType.DESIGNER.getCode(), SoftWareType.CROWN_GENERATOR.getCode(),
                    SoftWareType.CADCAM.getCode()));
        }
        if (!Arrays.asList(OrderStatusEnum.WAIT_MILLING.chairOrderStatus).contains(chairOrderStatus)) {
            AutoCamBatchDetailInfoResp autoCamBatchDetailInfoResp = autoCamBatchService.getOrderAutoCamsByOrderId(orderId);
            if (!ObjectUtils.isEmpty(autoCamBatchDetailInfoResp) && autoCamBatchDetailInfoResp.getStatus().equals(AutoCamBatchStatusEnum.TO_BE_CONFIRMED.code)) {
                AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(orderId);
                if (ObjectUtils.isEmpty(autoCamBatch)) {
                    return true;
                }
                autoCamBatch.setUserRedo(true);
                autoCamBatchRepository.updateById(autoCamBatch);
            }
        }
        return true;
    }

    private String getToothByStyleType(List<Tooth> toothList, Integer ifGenre) {
        if (ObjectUtils.isEmpty(toothList)) {
            return "";
        }
        Set<Integer> styleTypeSet = toothList.stream().filter(tooth -> !ObjectUtils.isEmpty(tooth.getRepairType())).map(Tooth::getRepairType).collect(Collectors.toSet());
        Map<Integer, List<Tooth>> styleTypeMap = toothList.stream().filter(tooth -> !ObjectUtils.isEmpty(tooth.getRepairType())).collect(Collectors.groupingBy(Tooth::getRepairType));
        ArrayList<String> toothByStyleTypeList = new ArrayList<>();
        for (Integer styleType : styleTypeSet) {
            List<String> resultListConver = new ArrayList<>();
            if (styleType.equals(0)) {
                List<Tooth> teeth = styleTypeMap.get(styleType);
                resultListConver = teeth.stream().map(t -> Arrays.stream(t.getNumber().split(",")).map(e -> IdentityTrans.convertTooth(e, ifGenre)).collect(Collectors.toList())).flatMap(Collection::stream).collect(Collectors.toList());

            } else {
                List<String> resultList = styleTypeMap.get(styleType).stream().map(Tooth::getNumber).collect(Collectors.toList());
                resultListConver = resultList.stream().map(t -> IdentityTrans.convertTooth(t, ifGenre)).collect(Collectors.toList());
            }
            toothByStyleTypeList.add(StringUtils.join(resultListConver, "-") + "-" + international.getSingleConvert("styleType", String.valueOf(styleType)));
        }
        return StringUtils.join(toothByStyleTypeList, "、");
    }

    private void synchronizeOrderPatientAndDoctor(SaveOrderReq saveOrderReq, Order order) {

        Doctor saveDoctor = new Doctor();
        if (ObjectUtils.isEmpty(saveOrderReq.getPatient().getDoctorId())) {
            saveDoctor.setId(saveOrderReq.getPatient().getDoctorId());
            saveDoctor.setLastOrderTime(DateUtil.getNowTime());
            saveDoctor.setName(saveOrderReq.getPatient().getDoctorName());
            Doctor doctor = doctorService.saveDoctor(saveDoctor);
            saveOrderReq.getPatient().setDoctorId(doctor.getId());
        }

        Patient patient;
        //修改或者新建
        if (ObjectUtils.isEmpty(order.getId())) {
            saveOrderReq.getPatient().setLastOrderTime(DateUtil.getNowTime());
            patient = patientService.savePatient(saveOrderReq.getPatient());
        } else {
            if (!StringUtils.isBlank(saveOrderReq.getPatient().getName())) {
                patient = patientService.savePatient(saveOrderReq.getPatient());
            } else {
                patient = patientRepository.getById(order.getPatientId());
            }
        }
        order.setPatientId(patient.getId());
        order.setPatientName(patient.getName());
        order.setMidicalNumber(patient.getMedicalNumber());
        order.setDoctorId(saveOrderReq.getPatient().getDoctorId());
        order.setDoctorName(saveOrderReq.getPatient().getDoctorName());
        if (ObjectUtils.isEmpty(saveOrderReq.getFromMedit())) {
            saveOrderReq.setFromMedit(false);
        }
        order.setFromMedit(saveOrderReq.getFromMedit());
        order.setMeditCreateTime(saveOrderReq.getMeditCreateTime());
    }

    private static void setGeneralOrderInfo(SaveOrderReq saveOrderReq, Order order) {
        order.setType(saveOrderReq.getType());
        //初始化
        order.setStatus(OrderStatusEnum.WAIT_SCAN_MODEL.code);
        order.setIfGenre(GenreEnum.FDI.code);
        order.setStartVersion(0);
        order.setExpatriateFlag(false);
        order.setSendFactoryFlag(false);
        order.setIsExist(true);
        order.setModifyTime(DateUtil.getNowTime());
        order.setCreateTime(DateUtil.getNowTime());
        order.setHasChanged(false);
    }

    /**
     * 设置正畸以及全口订单的部分信息
     */
    private static void setOrthodonticOrderInfo(SaveOrderReq saveOrderReq, Order order) {
        if (OrderTypeEnum.Orthodontics.code.equals(saveOrderReq.getType()) || OrderTypeEnum.FullMouth.code.equals(saveOrderReq.getType())) {
            SaveOrthodonticOrderReq orthodonticOrderReq = saveOrderReq.getOrthodonticOrder();
            order.setSchemeDescription(orthodonticOrderReq.getSchemeDescription());
            order.setPatientLawsuit(saveOrderReq.getPatient().getPatientLawsuit());
            order.setOrthoItem(orthodonticOrderReq.getOrthoItem());
            order.setProductionProcess(orthodonticOrderReq.getProductionProcess());
            order.setProcessingMethod(orthodonticOrderReq.getProcessingMethod());
            order.setDesignMethod(orthodonticOrderReq.getDesignMethod());
            order.setOcclusalMode(orthodonticOrderReq.getOcclusalMode());
        }
    }

    /**
     * 设置修复或种植订单的部分信息
     */
    private static void setRepairAndPlantOrderInfo(SaveOrderReq saveOrderReq, Order order) {
        if (OrderTypeEnum.Repair.code.equals(saveOrderReq.getType()) || OrderTypeEnum.Plant.code.equals(saveOrderReq.getType())) {
            SaveRepairAndPlantOrderReq repairAndPlantOrderReq = saveOrderReq.getRepairAndPlantOrder();
            order.setRemark(repairAndPlantOrderReq.getRemark());
            order.setIfGenre(repairAndPlantOrderReq.getIfGenre());
            order.setPreScanItem(repairAndPlantOrderReq.getPreScanItem());
            order.setPatientLawsuit(saveOrderReq.getPatient().getPatientLawsuit());
        }
    }

    @Override
    public Long getPublicOrderId(Long orderId) {
        return saveChairOrder(orderId);
    }

    @Override
    public Integer getOrderType(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_NOT_EXIST);
        }
        return order.getType();
    }

    @Override
    public SimpleOrderInfo getPatientToothInfo(Long orderId) {
        Order order = orderRepository.getById(orderId);
        SimpleOrderInfo result = new SimpleOrderInfo();
        if (ObjectUtils.isEmpty(order)) {
            return new SimpleOrderInfo();
        }
        result.setStatus(order.getStatus());
        result.setOrderId(orderId);
        result.setType(order.getType());
        result.setPatientName(order.getPatientName());
        if (order.getType().equals(OrderTypeEnum.Repair.code) || order.getType().equals(OrderTypeEnum.Plant.code)) {
            List<Tooth> toothList = toothService.getToothList(orderId);
            toothList.forEach(tooth -> {
                String s = "";
                if (tooth.getNumber().contains(",")) {
                    s = Arrays.stream(tooth.getNumber().split(",")).map(toothNumber -> IdentityTrans.convertTooth(toothNumber, order.getIfGenre())).collect(Collectors.joining(","));
                } else {
                    s = tooth.convertTooth(tooth.getNumber(), order.getIfGenre());
                }
                tooth.setNumber(s);
            });

            List<ToothResp> toothResps = BeanCopierUtil.copyList(toothList, ToothResp.class);
            Map<Long, String> brandMap = brandRepository.getByIds(toothResps.stream().map(ToothResp::getBrandId).collect(Collectors.toSet())).stream().collect(Collectors.toMap(Brand::getId, Brand::getName));
            Map<Long, String> colorMap = getColorByIds(toothResps.stream().map(ToothResp::getColorId).collect(Collectors.toSet())).stream().collect(Collectors.toMap(ColorResponse::getId, ColorResponse::getName));
            toothResps.forEach(toothResp -> {
                toothResp.setBrandName(brandMap.get(toothResp.getBrandId()));
                toothResp.setColorName(colorMap.get(toothResp.getColorId()));
            });
            result.setToothList(toothResps);
        }
        if (order.getType().equals(OrderTypeEnum.Orthodontics.code) || order.getType().equals(OrderTypeEnum.FullMouth.code)) {
            result.setOrthoItem(order.getOrthoItem());
        }
        return result;

    }

    @Override
    public List<SimpleOrderInfo> getTodaySimpleOrderList() {
        List<SimpleOrderInfo> resultList = new ArrayList<>();
        List<Order> todayOrderList = orderRepository.getTodayOrderList();
        if (CollectionUtils.isEmpty(todayOrderList)) {
            return resultList;
        }
        List<Long> orderIds = todayOrderList.stream().map(Order::getId).collect(Collectors.toList());
        Map<Long, List<Tooth>> orderToothMap = toothRepository.mapByOrderIds(orderIds);
        Boolean onlyOral = installConfigService.getInstallConfig().getIsOnlyOral() == 1 ? true : false;
        for (Order order : todayOrderList) {
            SimpleOrderInfo simpleOrderInfo = new SimpleOrderInfo();
            simpleOrderInfo.setOrderId(order.getId());
            simpleOrderInfo.setType(order.getType());
            simpleOrderInfo.setStatus(order.getStatus());
            simpleOrderInfo.setOrthoItem(order.getOrthoItem());
            if (onlyOral && OrderStatusEnum.getProcessAfterScan().contains(order.getStatus())) {
                simpleOrderInfo.setStatus(OrderStatusEnum.SCANNED.code);
            }
            if (order.getType().equals(OrderTypeEnum.Nest.code)) {
                AutoCam autoCam = autoCamRepository.getOldestByOrderId(order.getId());
                if (Objects.nonNull(autoCam)) {
                    Blank blank = blankRepository.oneByCamIdContainExhausted(autoCam.getCamId());
                    if (Objects.nonNull(blank)) {
                        simpleOrderInfo.setPatientName(blank.getBatch());
                    }
                }
                simpleOrderInfo.setToothList(new ArrayList<>());
            } else {
                simpleOrderInfo.setPatientName(order.getPatientName());
                simpleOrderInfo.setToothList(BeanCopierUtil.copyList(orderToothMap.get(order.getId()), ToothResp.class));
            }
            simpleOrderInfo.setPatientName(StringUtils.isBlank(simpleOrderInfo.getPatientName()) ? "zh-cn".equals(httpServletRequest.getHeader("Accept-Language")) ? "未知" : "unknown" : simpleOrderInfo.getPatientName());
            resultList.add(simpleOrderInfo);
        }

        return resultList;
    }

    @Override
    public List<SorealMessageDto> getSorealMessageList() {
        return httpRemoteUrlService.getSorealMessageList();
    }


    @Override
    public SendContractLabResp isSendContractLab(Long id) {

        SendContractLabResp resp = new SendContractLabResp();
        Order order = orderRepository.getById(id);
        if (Objects.nonNull(order.getSendFactoryFlag()) && order.getSendFactoryFlag()) {
            resp.setContractLabName(order.getContractLabName());
            resp.setContractLabTime(order.getContractLabTime());
        }
        return resp;
    }
}
