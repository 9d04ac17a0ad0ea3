package com.prinono.updentalpro.service.impl;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OperateProcessEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.ReasonForFailureEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.pojo.dto.PublicCompanyDto;
import com.prinono.updentalpro.pojo.dto.QueueUploadDto;
import com.prinono.updentalpro.pojo.dto.StyleUnitCompareDTO;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdBaseOrderDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdJigDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdMachineDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdMaterialDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdModelFileDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdStyleUnitDto;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.request.AddIntraoralMakeReq;
import com.prinono.updentalpro.pojo.request.BaseOrderSendReq;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.MillEquipmentJigRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.SpecificationRepository;
import com.prinono.updentalpro.repository.StrategyMachineRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.UploadOssStreamQueueRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.StrUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class OrderServiceImpl implements OrderService {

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
    private FileRepository fileRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;


    @Autowired
    private InstallConfigService installConfigService;


    @Autowired
    private TokenService tokenService;


    @Autowired
    private SockPushForWebService sockPushForWebService;


    @Autowired
    private UploadOssStreamQueueRepository uploadOssStreamRepository;


    @Autowired
    private MillEquipmentRepository millEquipmentRepository;


    @Autowired
    private StrategyMachineRepository strategyMachineRepository;


    @Autowired
    private MillEquipmentJigRepository millEquipmentJigRepository;


    @Autowired
    private SpecificationRepository specificationRepository;


    @NotNull
    private List<ThirdMaterialDto> buildMaterials() {
        List<ThirdMaterialDto> materials = new ArrayList<>();
        List<MaterialClass> materialList = materialClassRepository.getAvailableMaterialList();
        Map<Long, String> materialIdNameMap = materialList.stream().collect(Collectors.toMap(MaterialClass::getId, MaterialClass::getMaterialName));
        List<Brand> brands = brandRepository.getAvailableBrandByClassIds(materialList.stream().map(MaterialClass::getId).collect(Collectors.toSet()));
        Map<Long, List<Specification>> brandIdSpecicicationMap = specificationRepository.getfinishMaterialIdMapByFinishMaterialIds(brands.stream().map(Brand::getId).collect(Collectors.toSet()));
        for (Brand brand : brands) {
            ThirdMaterialDto thirdMaterialDto = new ThirdMaterialDto();
            thirdMaterialDto.setId(brand.getId());
            thirdMaterialDto.setUserMaterialName(brand.getName());
            thirdMaterialDto.setShapeType(brand.getType());
            thirdMaterialDto.setMaterialClass(materialIdNameMap.get(brand.getClassId()));
            thirdMaterialDto.setHardness(brand.getHardness());
            thirdMaterialDto.setHasSteps(brand.getHasStep());
            if (Objects.nonNull(brand.getEnlargeScale())) {
                thirdMaterialDto.setEnlargeScale(new BigDecimal(brand.getEnlargeScale()));
            }
            thirdMaterialDto.setSpecifications(brandIdSpecicicationMap.get(brand.getId()));
            materials.add(thirdMaterialDto);
        }
        return materials;
    }


    @NotNull
    private List<ThirdMachineDto> buildMachineDtoList() {
        List<MillEquipment> list = millEquipmentRepository.list();
        return list.stream().map(t -> {
            ThirdMachineDto thirdMachineDto = new ThirdMachineDto();
            thirdMachineDto.setMachineType(String.valueOf(t.getEquipmentType()));
            String machineCode = t.getSubModel();
            if (machineCode.split("-").length == 3) {
                int i = machineCode.lastIndexOf("-");
                machineCode = machineCode.substring(0, i);
            }
            thirdMachineDto.setMachineCode(machineCode);
            StrategyMachine byModeCode = strategyMachineRepository.getByModeCode(machineCode);
            thirdMachineDto.setMachineCloudId(byModeCode.getId().intValue());
            thirdMachineDto.setMachineName(t.getName());
            List<MillEquipmentJig> millEquipmentJigs = millEquipmentJigRepository.listByMillEquipmentId(t.getId());
            List<ThirdJigDto> jigs = millEquipmentJigs.stream().map(jig -> {
                ThirdJigDto thirdJigDto = new ThirdJigDto();
                thirdJigDto.setJigName(jig.getJigName());
                thirdJigDto.setJigCloudId(jig.getJigId().intValue());
                return thirdJigDto;
            }).collect(Collectors.toList());
            thirdMachineDto.setJigs(jigs);
            return thirdMachineDto;
        }).collect(Collectors.toList());
    }

    @NotNull
    private ThirdBaseOrderDto buildThirdBaseOrderDto(Order order, BaseOrderSendReq req) {
        ThirdBaseOrderDto thirdBaseOrderDto = new ThirdBaseOrderDto();
        thirdBaseOrderDto.setCustomNo(getUniqueKey(order));
        thirdBaseOrderDto.setCustomOrderNum(order.getPatientName());
        thirdBaseOrderDto.setTurnaroundTime(req.getDeliveryTime());
        thirdBaseOrderDto.setClientMemo(req.getRemarks());
        thirdBaseOrderDto.setMemoFiles(Lists.newArrayList());
        return thirdBaseOrderDto;
    }

    private String getUniqueKey(Order order) {
        if (order.getUuid() == null) {
            Order initUuid = orderRepository.getById(order.getId());
            initUuid.setUuid(UUID.randomUUID().toString());
            orderRepository.updateById(initUuid);
            return initUuid.getUuid();
        } else {
            return order.getUuid();
        }
    }


    @NotNull
    private ThirdModelFileDto buildThirdModelFileDto(Long fileId) {
        File file = fileRepository.getById(fileId);
        ThirdModelFileDto thirdModelFileDto = new ThirdModelFileDto();
        thirdModelFileDto.setName(file.getName());
        thirdModelFileDto.setUrl(file.getOssPath());
        thirdModelFileDto.setSize(Long.valueOf(file.getSize()));
        return thirdModelFileDto;
    }


    @NotNull
    private List<ThirdStyleUnitDto> buildThirdStyleUnitDtos(Order order) {
        List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
        List<ThirdStyleUnitDto> thirdStyleUnitDtos = teeth.stream().map(t -> {
            ThirdStyleUnitDto styleUnit = new ThirdStyleUnitDto();
            styleUnit.setTooth(t.getNumber());
            styleUnit.setStyleType(t.getRepairType());
            styleUnit.setColorId(t.getColorId());
            styleUnit.setUserMaterialId(t.getBrandId());
            return styleUnit;
        }).collect(Collectors.toList());
        return thirdStyleUnitDtos;
    }

    private WorkFlow buildExpWorkFlow(BaseOrderSendReq req) {
        WorkFlow workFlow = new WorkFlow();
        workFlow.setOrderId(req.getTradeinfoId());
        workFlow.setStartTime(DateUtil.getNowTime());
        workFlow.setEndTime(DateUtil.getNowTime());
        workFlow.setType(req.getContent().equals(1) ? FlowRecordTypeEnum.EXPATRIATE_DESIGN.code : FlowRecordTypeEnum.EXPATRIATE_DESIGN_PROCESSING.code);

        workFlow.setReceiveCompanyId(req.getExpatriateCompany());
        String expatriateCompanyName = "";
        try {

            PublicCompanyDto company = httpRemoteUrlService.getCompany(req.getExpatriateCompany());
            expatriateCompanyName = company.getName();
        } catch (Exception e) {
            expatriateCompanyName = "3D CUSPY";
        }
        workFlow.setReceiveCompanyName(expatriateCompanyName);
        return workFlow;
    }


    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.SEND_UP3DLINK, flow = EnableWorkFlow.FlowEnum.full)
    public void saveIntraoralMake(AddIntraoralMakeReq request) {
        //zip文件 关联
        fileService.uploadPatientZip(request.getOrderId());
        Long publicOrderId = saveChairOrder(request.getOrderId());
        AddIntraoralMakeReq intraoralMakeReq = BeanCopierUtil.copy(request, AddIntraoralMakeReq.class);
        intraoralMakeReq.setOrderId(publicOrderId);
        intraoralMakeReq.setPatientName(orderRepository.getById(request.getOrderId()).getPatientName());
        Token token = tokenService.getTokenEntity();
        intraoralMakeReq.setOperationUserId(token == null ? null : token.getPersonalInformationDto().getUserId());
        httpRemoteUrlService.saveIntraoralMake(intraoralMakeReq);
        //模型文件远程传送
        fileService.transferModelToRemote(fileRepository.listByCondition(new SearchFileDto().setOrderId(request.getOrderId()).setInResource(Sets.newHashSet(SoftWareType.EXO_CAD.getCode(), SoftWareType.THREE_SHAPE.getCode()))));
        //订单状态相关
        installConfigService.updateOrderByOperate(request.getOrderId(), OperateProcessEnum.saveIntraoralMake);
        //socket 推送，上传队列开始上传
        List<UploadOssStreamQueue> list = uploadOssStreamRepository.list();
        Map<Long, Long> collect = list.stream().collect(Collectors.groupingBy(UploadOssStreamQueue::getOrderId, Collectors.counting()));
        List<QueueUploadDto> msg = collect.entrySet().stream().map(entry -> new QueueUploadDto(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.QUEUE_UPLOAD_START.type, msg);
    }

    @Override
    public boolean compareStyleTypeIsUpdate(Long tradeinfoId, List<StyleUnitCompareDTO> styleUnitCompareDTOList) {
        List<Tooth> styleUnits = toothRepository.listByCondition(new SerachToothDto().setOrderId(tradeinfoId).setIsExternal(false));
        if (CollectionUtils.isEmpty(styleUnits)) {
            return false;
        }
        if (styleUnits.size() != styleUnitCompareDTOList.size()) {
            return true;
        }

        List<StyleUnitCompareDTO> list = new ArrayList<>();
        for (Tooth styleUnit : styleUnits) {
            StyleUnitCompareDTO styleUnitCompareDTO = new StyleUnitCompareDTO();
            styleUnitCompareDTO.setNumber(styleUnit.getNumber());
            styleUnitCompareDTO.setRepairType(ObjectUtils.isEmpty(styleUnit.getRepairType()) ? null : Long.valueOf(styleUnit.getRepairType()));
            styleUnitCompareDTO.setBrandId(styleUnit.getBrandId());
            list.add(styleUnitCompareDTO);
        }

        //按牙位搞map
        Map<String, StyleUnitCompareDTO> oldStyleUnitMap = list.stream().map(c -> c.setNumber(StrUtils.sortString(c.getNumber(), ","))).collect(Collectors.toMap(StyleUnitCompareDTO::getNumber, e -> e, (e1, e2) -> e2));
        Set<StyleUnitCompareDTO> newStyleUnits = styleUnitCompareDTOList.stream().map(c -> c.setNumber(StrUtils.sortString(c.getNumber(), ","))).collect(Collectors.toSet());

        for (StyleUnitCompareDTO newStyleUnit : newStyleUnits) {
            StyleUnitCompareDTO oldStyleUnit;
            if (!ObjectUtils.isEmpty(oldStyleUnit = oldStyleUnitMap.get(newStyleUnit.getNumber()))) {
                if (newStyleUnit.equals(oldStyleUnit)) {
                    continue;
                }
            }
            return true;
        }
        return false;
    }


    @Override
    public Integer isSupportAutoDesign(Long orderId) {
        List<Integer> fileTypeList = fileRepository.listByOrderId(orderId).stream().map(File::getType).collect(Collectors.toList());
        if (fileTypeList.contains(ScanResultEnum.UP_MODEL.code) && fileTypeList.contains(ScanResultEnum.LOW_MODEL.code)) {
            List<Tooth> toothList = toothRepository.listByOrderId(orderId);
            if (CollectionUtils.isEmpty(toothList)) {
                return ReasonForFailureEnum.NO_TOOTH.code;
            }
            for (Tooth tooth : toothList) {
                if (!Arrays.asList(StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code, StyleTypeEnum.TOOTH_INLAY_TYPE.code, StyleTypeEnum.TOOTH_VENEER_TYPE.code, StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE.code).contains(tooth.getRepairType())) {
                    return ReasonForFailureEnum.NOT_SUPPORT_REPAIR_TYPE.code;
                }
                if (Arrays.asList("17", "18", "27", "28", "37", "38", "47", "48").contains(tooth.getNumber())) {
                    return ReasonForFailureEnum.NOT_SUPPORT_TOOTH_TYPE.code;
                }
            }

            Set<String> toothNumberList = toothList.stream().map(Tooth::getNumber).collect(Collectors.toSet());

            List<Integer> numberListA = toothList.stream().map(Tooth::getNumber).map(Integer::parseInt).collect(Collectors.toList());
            Set<Integer> numberListB = toothList.stream().map(Tooth::getNumber).map(Integer::parseInt).collect(Collectors.toSet());
            // Check consecutive numbers and same position in the jaw
            for (Integer t : numberListA) {
                if (!numberListB.contains(t - 1) && !numberListB.contains(t + 1)) {
                    if (numberListB.contains((5 - t / 10) * 10 + t % 10)) {
                        return ReasonForFailureEnum.NOT_SUPPORT_JAW_REPAIR_TYPE.code;
                    }
                } else {
                    return ReasonForFailureEnum.ADJACENT_NOT_SUPPORT_TEMP_REPAIR_TYPE.code;
                }
            }

            for (String tooth : toothNumberList) {
                if (toothNumberList.contains(String.valueOf(Integer.parseInt(tooth) + 1)) || toothNumberList.contains(String.valueOf(Integer.parseInt(tooth) - 1))) {
                    return ReasonForFailureEnum.ADJACENT_NOT_SUPPORT_TEMP_REPAIR_TYPE.code;
                }
            }
            if ((toothNumberList.contains("11") && toothNumberList.contains("21")) || (toothNumberList.contains("31") && toothNumberList.contains("41"))) {
                return ReasonForFailureEnum.ADJACENT_NOT_SUPPORT_TEMP_REPAIR_TYPE.code;
            }
            return ReasonForFailureEnum.SUCCESS.code;
        }
        return ReasonForFailureEnum.NOT_THE_JAW.code;
    }

    @Override
    public Integer isSupportExpatriate(Long orderId) {
        SearchFileDto searchFileDto = new SearchFileDto().setOrderId(orderId);
        Set<Integer> inResource = new HashSet<>();
        inResource.add(SoftWareType.FILE.getCode());
        inResource.add(SoftWareType.SCANNER.getCode());
        inResource.add(SoftWareType.INTRAORAL_ORDER.getCode());
        searchFileDto.setInResource(inResource);
        Set<Integer> inType = new HashSet<>();
        inType.add(SoftWareType.INTRAORAL_ORDER.SCAN.upModel().code);
        inType.add(SoftWareType.INTRAORAL_ORDER.SCAN.lowModel().code);
        searchFileDto.setInType(inType);
        List<File> scan = fileRepository.listByCondition(searchFileDto);
        if (org.springframework.util.CollectionUtils.isEmpty(scan)) {
            return 1;
        }
        Order order = orderRepository.getById(orderId);
        if (Objects.nonNull(order.getExpatriateFlag()) && order.getExpatriateFlag().equals(false)) {
            return 3;
        }
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        boolean notSupportsysMaterial = materialClassRepository.listByIds(teeth.stream().map(Tooth::getMaterialId).collect(Collectors.toSet())).stream().anyMatch(t -> !Arrays.asList("CompositedPMMA", "Glass").contains(t.getMaterialName()));
        if (notSupportsysMaterial) {
            return 2;
        }
        return 4;
    }

    @Override
    public Integer getPageFromDetail(Long orderId) {
        Order order = orderRepository.getById(orderId);
        Boolean isOnlyOral = installConfigService.getInstallConfig().getIsOnlyOral().intValue() == 1;
        if (order.getStatus().equals(OrderStatusEnum.WAIT_SCAN_MODEL.code) || order.getStatus().equals(OrderStatusEnum.IN_SCAN_MODEL.code)) {
            return 1;
        }
        if (isOnlyOral) {
            return -1;
        }
        if (order.getStatus().equals(OrderStatusEnum.WAIT_DESIGN.code) || order.getStatus().equals(OrderStatusEnum.IN_DESIGN.code)) {
            if (ReasonForFailureEnum.SUCCESS.code.equals(isSupportAutoDesign(orderId))) {
                return 3;
            } else {
                return 2;
            }
        }
        if (order.getStatus().equals(OrderStatusEnum.WAIT_PROCESSING.code) || order.getStatus().equals(OrderStatusEnum.IN_PROCESSING.code)) {
            if (isSupportAutoProcess(orderId).equals(1)) {
                return 6;
            } else {
                return 5;
            }
        }
        if (order.getStatus().equals(OrderStatusEnum.WAIT_MILLING.code) || order.getStatus().equals(OrderStatusEnum.IN_MILLING.code)) {
            return 8;
        }
        return 7;

    }


}
