package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.pojo.dto.PublicTooth;
import com.prinono.updentalpro.pojo.dto.StyleUnitCompareDTO;
import com.prinono.updentalpro.pojo.dto.ToothConversionOldDto;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.request.SaveOrderReq;
import com.prinono.updentalpro.pojo.request.SaveRepairAndPlantOrderReq;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.pojo.request.UpdateToothReq;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.AttachmentService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.StartAppService;
import com.prinono.updentalpro.service.ToothService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.NetUtil;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private ToothService toothService;

    @Autowired
    private AttachmentService attachmentService;

    @Autowired
    private MaterialClassRepository materialClassRepository;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private FileRepository fileRepository;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private WorkFlowRepository workFlowRepository;


    @Autowired
    private SockPushForWebService sockPushForWebService;
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private StartAppService startAppService;

    @Autowired
    private OSSService ossService;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

    @Autowired
    private MongoHelper mongoHelper;

    @Override
    public Long saveOrder(SaveOrderReq saveOrderReq) {
        Order order = BeanCopierUtil.copy(saveOrderReq, Order.class);
        List<File> scanModelList = new ArrayList<>();
        if (ObjectUtils.isEmpty(saveOrderReq.getOrderId())) {
            order.setCharacterSet(generate(100));
            order.setBackupStatus(1);
            order.setUuid(UUID.randomUUID().toString());
            this.synchronizeOrderPatientAndDoctor(saveOrderReq, order);
            setGeneralOrderInfo(saveOrderReq, order);
            setRepairAndPlantOrderInfo(saveOrderReq, order);
            setOrthodonticOrderInfo(saveOrderReq, order);

            orderRepository.save(order);

            Integer webSocketType = saveOrderReq.getType();
            if(saveOrderReq.getFromMedit()){
                //ws推送到web medit订单
                webSocketType = OrderTypeEnum.Medit.code;
                sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.NEW_ORDER.type,webSocketType);
            }else{
                //web 新订单推送 web订单页面
                //计算 需要排除掉的ip 排除掉当前ip 防止推送网页端 发送同样推送
                Set<String> excludeSids = new HashSet<>();
                if(httpServletRequest.getRemoteAddr().equals("127.0.0.1")){
                    //本机调用 排除本机所有ip
                    excludeSids =  NetUtil.getLocalIp4Addresses();
                }else{
                    excludeSids.add(httpServletRequest.getRemoteAddr());
                }
                excludeSids.add("127.0.0.1");
                sockPushForWebService.pushWebExcludeSids(WebSocketForWebTypeEnum.NEW_ORDER.type, excludeSids,webSocketType);
            }

            //新增工作流程
            WorkFlow workFlow = new WorkFlow();
            workFlow.setOrderId(order.getId());
            workFlow.setStartTime(DateUtil.getNowTime());
            workFlow.setEndTime(DateUtil.getNowTime());
            workFlow.setType(FlowRecordTypeEnum.SAVE_ORDER.code);
            workFlowRepository.save(workFlow);

            // 创建订单完成信息
            orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setCreatTime(DateUtil.getNowTime()));
        } else {
            if (order.getExpatriateFlag() != null && order.getExpatriateFlag()) {
                throw new BusinessRuntimeException(StateCodeEnum.The_order_has_been_dispatched);
            }
            this.synchronizeOrderPatientAndDoctor(saveOrderReq, order);
            order.setId(saveOrderReq.getOrderId());
            order.setModifyTime(DateUtil.getNowTime());
            order.setBackupStatus(1);
            setRepairAndPlantOrderInfo(saveOrderReq, order);
            setOrthodonticOrderInfo(saveOrderReq, order);
            orderRepository.updateById(order);


            //取已上传的扫描模型文件
            scanModelList = fileRepository.listByOrderIdAndResources(order.getId(),
                    Arrays.asList(SoftWareType.FILE.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.INTRAORAL_ORDER.getCode()));



        }
        if (OrderTypeEnum.Repair.code.equals(saveOrderReq.getType()) || OrderTypeEnum.Plant.code.equals(saveOrderReq.getType())) {
            //牙列类型
            order.setDentitionType(saveOrderReq.getRepairAndPlantOrder().getDentitionType());
            orderRepository.updateById(order);

            SaveRepairAndPlantOrderReq repairAndPlantOrderReq = saveOrderReq.getRepairAndPlantOrder();
            repairAndPlantOrderReq.getToothList().forEach(tooth -> tooth.setOrderId(order.getId()));
            //判断牙位是否变化，变化则 hasChanged 置为 true
            this.judgeToothHasChanged(saveOrderReq, order);


            //medit订单直接删掉重建牙齿
            if( order.getFromMedit()) {
                toothRepository.deleteByOrderId(order.getId());
            }

            toothService.saveToothList(BeanCopierUtil.copyList(repairAndPlantOrderReq.getToothList(), Tooth.class), !CollectionUtils.isEmpty(scanModelList));
            // 材料与品牌不符时 清除品牌id
            for (ToothConversionOldDto toothConversionOldDto : repairAndPlantOrderReq.getToothList()) {
                if (!Objects.isNull(toothConversionOldDto.getMaterialId()) && !Objects.isNull(toothConversionOldDto.getId())) {
                    Tooth tooth = toothRepository.getById(toothConversionOldDto.getId());
                    if (Objects.nonNull(tooth.getBrandId())) {
                        Brand brand = brandRepository.getById(tooth.getBrandId());
                        if (!brand.getClassId().equals(toothConversionOldDto.getMaterialId())) {
                            mongoHelper.clearFieldsByEntityId(tooth.getId(), Tooth.class, new String[]{"brandId"});
                        }
                    }
                }
            }
            //保存附件
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getCbct(), AttachmentTypeEnum.CBCT, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getXRay(), AttachmentTypeEnum.X_RAY, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getOralImaging(), AttachmentTypeEnum.ORAL_IMAGING, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getPatientPhoto(), AttachmentTypeEnum.PATIENT_PHOTOGRAPH, order.getId());
        }
        if (OrderTypeEnum.Orthodontics.code.equals(saveOrderReq.getType()) || OrderTypeEnum.FullMouth.code.equals(saveOrderReq.getType())) {
            saveOrderReq.getOrthodonticOrder();

            //保存附件
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getCbct(), AttachmentTypeEnum.CBCT, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getXRay(), AttachmentTypeEnum.X_RAY, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getOralImaging(), AttachmentTypeEnum.ORAL_IMAGING, order.getId());
            attachmentService.saveAttachmentList(saveOrderReq.getPatient().getPatientPhoto(), AttachmentTypeEnum.PATIENT_PHOTOGRAPH, order.getId());
        }

        return order.getId();
    }

    private void judgeToothHasChanged(SaveOrderReq saveOrderReq, Order order) {
        //新订单 不判断
        if (Objects.isNull(saveOrderReq.getOrderId())) {
            return;
        }

        //目前所有的牙位list
        List<ToothConversionOldDto> toothList = saveOrderReq.getRepairAndPlantOrder().getToothList();

        List<StyleUnitCompareDTO> list = new ArrayList<>();
        for (ToothConversionOldDto styleUnit : toothList) {
            // 判断 isExist 是否为true
            if (styleUnit.getIsExist()) {
                StyleUnitCompareDTO styleUnitCompareDTO = new StyleUnitCompareDTO();
                styleUnitCompareDTO.setNumber(styleUnit.getNumber());
                styleUnitCompareDTO.setRepairType(ObjectUtils.isEmpty(styleUnit.getRepairType()) ? null : Long.valueOf(styleUnit.getRepairType()));
                styleUnitCompareDTO.setBrandId(styleUnit.getBrandId());
                list.add(styleUnitCompareDTO);
            }
        }

        boolean isUpdate = this.compareStyleTypeIsUpdate(order.getId(), list);

        if (!isUpdate) {
            return;
        }
        order.setHasChanged(true);
        //修改公共订单牙位
        updatePublicTooth(order.getId(), toothList);
        if (!isMarginLineToothMatched(saveOrderReq.getOrderId(), toothList)) {
            startAppService.deleteMarginLineModel(saveOrderReq.getOrderId());
        }
        orderRepository.updateById(order);
    }

    private boolean isMarginLineToothMatched(Long orderId, List<ToothConversionOldDto> toothList) {
        File marginLineFile = startAppService.marginLineModel(orderId);
        if (Objects.isNull(marginLineFile)) {
            return true;
        }

        try {
            Set<String> marginLineToothNumbers = getMarginLineToothNumbers(marginLineFile);
            Set<String> currentToothNumbers = getCurrentToothNumbers(toothList);
            boolean matched = marginLineToothNumbers.equals(currentToothNumbers);
            if (!matched) {
                log.info("订单牙位与颈缘线牙位不一致，删除颈缘线，orderId:{}, marginLineToothNumbers:{}, currentToothNumbers:{}",
                        orderId, marginLineToothNumbers, currentToothNumbers);
            }
            return matched;
        } catch (Exception e) {
            log.error("解析颈缘线牙位失败，删除颈缘线，orderId:{}", orderId, e);
            return false;
        }
    }

    private Set<String> getMarginLineToothNumbers(File marginLineFile) {
        String marginLineJson = new String(ossService.getByte(marginLineFile.getCloudUrl()), StandardCharsets.UTF_8);
        JSONObject marginLine = JSON.parseObject(marginLineJson);

        Set<String> toothNumbers = new HashSet<>();
        // teethId 字段
        addMarginLineToothNumbers(toothNumbers, marginLine.getJSONArray("teethId"));
        // 兼容 teethID 字段
        addMarginLineToothNumbers(toothNumbers, marginLine.getJSONArray("teethID"));

        if (!CollectionUtils.isEmpty(toothNumbers)) {
            return toothNumbers;
        }

        // 兜底：以数字键作为牙位
        for (String key : marginLine.keySet()) {
            if (StringUtils.isNotBlank(key) && key.matches("\\d+")) {
                toothNumbers.add(key.trim());
            }
        }
        return toothNumbers;
    }

    private void addMarginLineToothNumbers(Set<String> toothNumbers, JSONArray teeth) {
        if (Objects.isNull(teeth)) {
            return;
        }
        for (Object tooth : teeth) {
            if (Objects.nonNull(tooth) && StringUtils.isNotBlank(String.valueOf(tooth))) {
                toothNumbers.add(String.valueOf(tooth).trim());
            }
        }
    }

    private Set<String> getCurrentToothNumbers(List<ToothConversionOldDto> toothList) {
        Set<String> toothNumbers = new HashSet<>();
        if (CollectionUtils.isEmpty(toothList)) {
            return toothNumbers;
        }

        for (ToothConversionOldDto tooth : toothList) {
            if (Boolean.TRUE.equals(tooth.getIsExist()) && !StringUtils.isBlank(tooth.getNumber())) {
                toothNumbers.addAll(Arrays.stream(tooth.getNumber().split(","))
                        .map(String::trim)
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.toSet()));
            }
        }
        return toothNumbers;
    }

    private void updatePublicTooth(Long orderId, List<ToothConversionOldDto> toothList) {
        //更新公共订单牙位
        Order order = orderRepository.getById(orderId);
        if (Objects.isNull(order.getPublicOrderId())) {
            return;
        }
        UpdateToothReq updateToothReq = new UpdateToothReq();
        updateToothReq.setOrderId(order.getPublicOrderId());
        List<PublicTooth> toothList2 = toothList.stream().map(t -> {
            PublicTooth publicTooth = new PublicTooth();
            publicTooth.setId(t.getId());
            publicTooth.setTooth(t.getNumber());
            publicTooth.setFinishMaterialId(t.getBrandId());
            publicTooth.setFinishMaterialName(Optional.ofNullable(brandRepository.getById(t.getBrandId())).map(Brand::getName).orElse(null));
            //物料id
            publicTooth.setSysMaterialId(t.getMaterialId());
            publicTooth.setSysMaterialName(Optional.ofNullable(materialClassRepository.getById(t.getMaterialId())).map(MaterialClass::getMaterialName).orElse(null));
            publicTooth.setColorId(t.getColorId());
            publicTooth.setStyleType(Optional.ofNullable(t.getRepairType()).map(Long::valueOf).orElse(0L));
            return publicTooth;
        }).collect(Collectors.toList());
        updateToothReq.setToothList(toothList2);
        httpRemoteUrlService.updateTooth(updateToothReq);
    }


    @Override
    public Boolean deleteOrder(Long orderId) {
        orderRepository.deleteOrderById(orderId);
        return true;
    }
}
