package com.prinono.updentalpro.service.impl;
import com.google.common.collect.Sets;
import com.prinono.updentalpro.dataSync.entity.Equipment;
import com.prinono.updentalpro.dataSync.repository.EquipmentRepository;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.LocalNetOrderResp;
import com.prinono.updentalpro.pojo.response.NeckEdgeLineAbleResp;
import com.prinono.updentalpro.pojo.response.NestOrderPageResp;
import com.prinono.updentalpro.pojo.response.OrderDetailResp;
import com.prinono.updentalpro.pojo.response.OrderNcResp;
import com.prinono.updentalpro.pojo.response.OrthodonticOrderDetailResp;
import com.prinono.updentalpro.pojo.response.PatientResp;
import com.prinono.updentalpro.pojo.response.RepairAndPlantOrderDetailResp;
import com.prinono.updentalpro.pojo.response.RepairAndPlantOrderPageResp;
import com.prinono.updentalpro.pojo.response.ToothResp;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AttachmentService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.IntraoralHardWareService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.PatientService;
import com.prinono.updentalpro.service.ToothService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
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
    private ToothService toothService;

    @Autowired
    private PatientService patientService;

    @Autowired
    private AttachmentService attachmentService;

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
    private FileExtRepository fileExtRepository;

    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private IntraoralHardWareService intraoralHardWareService;

    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Autowired
    private EquipmentRepository equipmentRepository;

    @Override
    public OrderDetailResp getOrderDetail(Long orderId, String rootPath) {
        Boolean isOnlyOral = installConfigService.getInstallConfig().getIsOnlyOral() == 1 ? true : false;
        Order order = orderRepository.getById(orderId);
        OrderDetailResp orderDetailResp = new OrderDetailResp();
        orderDetailResp.setOrderId(order.getId());
        orderDetailResp.setType(order.getType());
        orderDetailResp.setStatus(order.getStatus());
        orderDetailResp.setHost(order.getHost());
        orderDetailResp.setFromMedit(order.getFromMedit());
        orderDetailResp.setIsOnlyOral(isOnlyOral);
        orderDetailResp.setOcclusalRelationship(order.getOcclusalRelationship());
        orderDetailResp.setOrderPath(
                rootPath + "\\updentalOrder\\pri_" +
                        order.getPatientName() + "_" +
                        new SimpleDateFormat("yyyyMMddHHmmss").format(order.getCreateTime() * 1000L) + "\\");

        orderDetailResp.setNcFilePath(orderDetailResp.getOrderPath() + "NCFile\\");
        //患者信息
        PatientResp patientResp = patientService.getPatientDetail(order.getPatientId());
        orderDetailResp.setPatient(patientResp);
        if (OrderTypeEnum.Orthodontics.code.equals(order.getType())
                || OrderTypeEnum.FullMouth.code.equals(order.getType())) {
            OrthodonticOrderDetailResp orthodonticOrderDetailResp = new OrthodonticOrderDetailResp();
            orthodonticOrderDetailResp.setProductionProcess(order.getProductionProcess());
            orthodonticOrderDetailResp.setProcessingMethod(order.getProcessingMethod());
            orthodonticOrderDetailResp.setDesignMethod(order.getDesignMethod());
            orthodonticOrderDetailResp.setOcclusalMode(order.getOcclusalMode());
            orthodonticOrderDetailResp.setOrthoItem(order.getOrthoItem());
            orthodonticOrderDetailResp.setSchemeDescription(order.getSchemeDescription());
            orthodonticOrderDetailResp.setPatientLawsuit(order.getPatientLawsuit());
            orthodonticOrderDetailResp.setPatientPhoto(attachmentService.getAttachmentListByType(AttachmentTypeEnum.PATIENT_PHOTOGRAPH, orderId));
            orthodonticOrderDetailResp.setOralImaging(attachmentService.getAttachmentListByType(AttachmentTypeEnum.ORAL_IMAGING, orderId));
            orthodonticOrderDetailResp.setXRay(attachmentService.getAttachmentListByType(AttachmentTypeEnum.X_RAY, orderId));
            orthodonticOrderDetailResp.setCbct(attachmentService.getAttachmentListByType(AttachmentTypeEnum.CBCT, orderId));
            orthodonticOrderDetailResp.setHaveOrthModel(!CollectionUtils.isEmpty(
                    fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(ScanResultEnum.UP_MODEL_STEP.code, ScanResultEnum.LOW_MODEL_STEP.code,
                            ScanResultEnum.UP_GUMS_STEP.code, ScanResultEnum.LOW_GUMS_STEP.code, ScanResultEnum.TOOTH_MATRIX_STEP.code))));

            orderDetailResp.setOrthodonticOrder(orthodonticOrderDetailResp);
        }
        if (OrderTypeEnum.Repair.code.equals(order.getType())
                || OrderTypeEnum.Plant.code.equals(order.getType())) {
            RepairAndPlantOrderDetailResp repairAndPlantOrderDetailResp = new RepairAndPlantOrderDetailResp();
            repairAndPlantOrderDetailResp.setRemark(order.getRemark());
            repairAndPlantOrderDetailResp.setIfGenre(order.getIfGenre());
            List<ToothResp> toothList = BeanCopierUtil.copyList(toothService.getToothList(orderId), ToothResp.class);
            //处理品牌、色差名称
            Map<Long, String> brandMap = brandRepository.getByIds(toothList.stream()
                            .map(ToothResp::getBrandId).collect(Collectors.toSet()))
                    .stream().collect(Collectors.toMap(Brand::getId, Brand::getName));
            Map<Long, String> colorMap = getColorByIds(toothList.stream()
                    .map(ToothResp::getColorId).collect(Collectors.toSet()))
                    .stream().collect(Collectors.toMap(ColorResponse::getId, ColorResponse::getName));
            toothList.forEach(e -> {
                e.setBrandName(brandMap.get(e.getBrandId()));
                e.setColorName(colorMap.get(e.getColorId()));
            });
            repairAndPlantOrderDetailResp.setToothList(toothList);
            repairAndPlantOrderDetailResp.setRepairAndPlantAttachmentList(attachmentService.
                    getAttachmentListByType(AttachmentTypeEnum.REPAIR_AND_PLANT_ATTACHMENT, orderId));
            List<OrderNcResp> orderNcResps = createOrderNcResp(orderId, orderDetailResp);
            repairAndPlantOrderDetailResp.setOrderNcRespList(orderNcResps);
            orderDetailResp.setRepairAndPlantOrder(repairAndPlantOrderDetailResp);
        }
        if (OrderTypeEnum.Nest.code.equals(order.getType())) {
            NestOrderPageResp nestOrderPageResp = new NestOrderPageResp();
            nestOrderPageResp.setStatus(order.getStatus());
            nestOrderPageResp.setType(order.getType());
            List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
            nestOrderPageResp.setModelCount((long) teeth.size());
            AutoCamBatch autoCamBatch = autoCamBatchRepository.getByOrderId(order.getId());
            if (Objects.nonNull(autoCamBatch)) {
                List<AutoCam> autoCams = autoCamRepository.listByBatchId(autoCamBatch.getId());
                if (!CollectionUtils.isEmpty(autoCams)) {
                    Collections.sort(autoCams, Comparator.comparing(AutoCam::getId).reversed());
                    AutoCam autoCam = autoCams.get(0);
                    Blank blank = blankRepository.oneByCamId(autoCam.getCamId());
                    nestOrderPageResp.setName(blank == null ? "unknown" : blank.getBatch());
                    nestOrderPageResp.setImage(autoCam.getImage());
                    nestOrderPageResp.setNestTime(autoCam.getCompleteTime());
                    nestOrderPageResp.setNestCount((int) autoCams.stream().map(AutoCam::getCamId).distinct().count());
                    Equipment equipment = equipmentRepository.getById(autoCam.getMillEquipmentId());
                    nestOrderPageResp.setMachineName(Objects.isNull(equipment) ? "" : equipment.getName());
                }
            }
            orderDetailResp.setNestOrderPageResp(nestOrderPageResp);
        }
        RepairAndPlantOrderPageResp repairAndPlantOrderPageResp = new RepairAndPlantOrderPageResp();
        repairAndPlantOrderPageResp.setDentitionType(order.getDentitionType());
        orderDetailResp.setRepairAndPlantOrderPageResp(repairAndPlantOrderPageResp);
        orderDetailResp.setTreatyResp(intraoralHardWareService.isTreaty(orderId));
        return orderDetailResp;
    }

    @NotNull
    private List<OrderNcResp> createOrderNcResp(Long orderId, OrderDetailResp orderDetailResp) {
        List<OrderNcResp> orderNcResps = new ArrayList<>();
        List<File> ncFiles = fileRepository.listByOrderIdAndType(orderId, ScanResultEnum.NC.code);

        // 查询额外信息
        fileExtRepository.mapByFileIds(
                ncFiles.stream().map(File::getId).collect(Collectors.toSet()));

        for (File ncFile : ncFiles) {
            OrderNcResp orderNcResp = new OrderNcResp();
            orderNcResp.setNcId(ncFile.getId());
            orderNcResp.setCloudUrl(ncFile.getCloudUrl());
            if (ncFile.getName().toLowerCase(Locale.ROOT).endsWith(".nc")) {
                orderNcResp.setLocalUrl(orderDetailResp.getOrderPath() + "NCFile\\" + ncFile.getName());
            } else {
                orderNcResp.setLocalUrl(orderDetailResp.getOrderPath() + "NCFile\\" + ncFile.getName() + ".NC");
            }
            orderNcResps.add(orderNcResp);
        }
        return orderNcResps;
    }

    @Override
    public Integer incStartVersion(Long orderId) {
        Order order = orderRepository.getById(orderId);
        order.setStartVersion(Objects.isNull(order.getStartVersion()) ? 1 : order.getStartVersion() + 1);
        orderRepository.updateById(order);
        return order.getStartVersion();
    }

    @Override
    public NeckEdgeLineAbleResp isNeckEdgeLineAble(Long orderId) {
        NeckEdgeLineAbleResp resp = new NeckEdgeLineAbleResp();
        Order order = orderRepository.getById(orderId);
        //判断,如果之前颈缘线修复,判断是否需要提醒重置
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        searchFileDto.setInResource(Sets.newHashSet(
                SoftWareType.INTRAORAL_ORDER.getCode(),
                SoftWareType.MARGIN_LINE.getCode(),
                SoftWareType.ONLINE_MARGIN_LINE.getCode()));
        searchFileDto.setType(SoftWareType.MARGIN_LINE.MarginLine.marginLine().code);
        File file = fileRepository.oneByCondition(searchFileDto);
        if (Objects.isNull(file)) {
            return resp;
        }
        FileExt fileExt = fileExtRepository.oneByFileId(file.getId());
        if (Objects.isNull(fileExt) || CollectionUtils.isEmpty(fileExt.getMarginLineTooth())) {
            return resp;
        }
        //对比修复之前有标志线的牙齿
        Set<String> marginLineTooth = fileExt.getMarginLineTooth().stream().map(String::valueOf).collect(Collectors.toSet());
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        Set<String> toothNumber = teeth.stream().map(Tooth::getNumber).collect(Collectors.toSet());
        resp.setIsHave(marginLineTooth.containsAll(toothNumber));
        //判断是否发生产品编辑或模型编辑或模型修复
        SearchFileDto newScanFileSearch = new SearchFileDto();
        newScanFileSearch.setOrderId(orderId);
        newScanFileSearch.setGtCreateTime(file.getCreateTime());
        List<Integer> types = SoftWareType.INTRAORAL_ORDER.SCAN
                .sourceValues()
                .stream()
                .filter(o -> Arrays.asList(ScanResultEnum.UP_MODEL_PIC.code
                        , ScanResultEnum.LOW_MODEL_PIC.code
                        , ScanResultEnum.PRE_UP_MODEL_PIC.code
                        , ScanResultEnum.PRE_LOW_MODEL_PIC.code
                        , ScanResultEnum.UP_MARK_PIC.code
                        , ScanResultEnum.LOW_MARK_PIC.code).contains(o) == false)
                .collect(Collectors.toList());
        newScanFileSearch.setInType(new HashSet<>(types));
        newScanFileSearch.setInResource(Sets.newHashSet(SoftWareType.FILE.getCode(),
                SoftWareType.SCANNER.getCode(),
                SoftWareType.INTRAORAL_ORDER.getCode(),
                SoftWareType.MODEL_EDITOR.getCode(),
                SoftWareType.MODEL_REPAIR.getCode()));
        newScanFileSearch.setProcess(ProcessEnum.for_design.code);
        List<File> newScanFile = fileRepository.listByCondition(newScanFileSearch);
        resp.setToothModified(order.getHasChanged() && order.getModifyTime() > file.getCreateTime());
        resp.setModelModified(!CollectionUtils.isEmpty(newScanFile));
        return resp;
    }

    @Override
    public Integer isNeedProcess(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (order.getStatus().equals(OrderStatusEnum.WAIT_MILLING.code)) {
            return 0;
        }
        return 1;
    }

    @Override
    public Integer isSupportAutoProcess(Long orderId) {
        return 1;
    }

    /**
     * 关联椅旁订单
     *
     * @param id 老牙医订单id
     */
    @Override
    public Long saveChairOrder(Long id) {
        Order order = orderRepository.getById(id);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException("订单不存在!");
        }
        if (ObjectUtils.isEmpty(order.getPublicOrderId())) {
            LocalNetOrderResp localNetOrderResp = httpRemoteUrlService.saveChairOrder(buildAddChairOrder(order), TokenContextHolder.getToken());
            order.setPublicOrderId(localNetOrderResp.getChairOrderId());
            //记录本地tooth对应的公共tooth
            updatePublicToothId(localNetOrderResp);
            orderRepository.updateById(order);
        }
        //处理单个模型的公共id
        handleOrderModels(order);
        return order.getPublicOrderId();
    }

    private void handleOrderModels(Order order) {
        List<File> models = fileRepository.listByOrderId(order.getId())
                .stream().filter(e -> ObjectUtils.isEmpty(e.getPublicModelId()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(models)) {
            return;
        }
        fileService.transferModelToRemote(models);
    }

    @Override
    public void updatePublicToothId(LocalNetOrderResp localNetOrderResp) {
        Map<Long, Long> toothIdMap = localNetOrderResp.getToothIdMap();
        for (Map.Entry<Long, Long> entry : toothIdMap.entrySet()) {
            Tooth tooth = toothRepository.getById(entry.getKey());
            tooth.setPublicToothId(entry.getValue());
            toothRepository.updateById(tooth);
        }
    }

}
