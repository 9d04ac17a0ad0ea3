package com.prinono.updentalpro.service.impl;
import com.anwen.mongo.model.PageResult;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.ExpatriateStatus;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.pojo.dto.ToothConversionOldDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.AutoCamBatch;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.LocalDhSentOrders;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.OrderPageReq;
import com.prinono.updentalpro.pojo.response.NestOrderEchoResp;
import com.prinono.updentalpro.pojo.response.NestOrderPageResp;
import com.prinono.updentalpro.pojo.response.OrderEchoResp;
import com.prinono.updentalpro.pojo.response.OrderPageResp;
import com.prinono.updentalpro.pojo.response.OrthodonticOrderEchoResp;
import com.prinono.updentalpro.pojo.response.OrthodonticOrderPageResp;
import com.prinono.updentalpro.pojo.response.PatientEchoResp;
import com.prinono.updentalpro.pojo.response.RepairAndPlantOrderEchoResp;
import com.prinono.updentalpro.pojo.response.RepairAndPlantOrderPageResp;
import com.prinono.updentalpro.pojo.response.TreatyResp;
import com.prinono.updentalpro.repository.AutoCamBatchRepository;
import com.prinono.updentalpro.repository.AutoCamRepository;
import com.prinono.updentalpro.repository.BlankRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.LocalDhSentOrdersRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.AttachmentService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.IntraoralHardWareService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.ToothService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletRequest;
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
    private AttachmentService attachmentService;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private IntraoralHardWareService intraoralHardWareService;

    @Autowired
    private AutoCamBatchRepository autoCamBatchRepository;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private LocalDhSentOrdersRepository localDhSentOrdersRepository;

    @Autowired
    private AutoCamRepository autoCamRepository;

    @Autowired
    private BlankRepository blankRepository;

    @Override
    public PageResult<OrderPageResp> pageOrder(PageQuery<OrderPageReq> pageQuery) {

        PageResult<Order> orderPageResult = orderRepository.pageOrder(pageQuery.getFilter(),pageQuery.getSize(),
                pageQuery.getCurrent(),pageQuery.getOrders());
        Map<Long, Order> orderMap = orderPageResult.getContentData().stream().collect(Collectors.toMap(Order::getId, order -> order));
        List<OrderPageResp> resultList = BeanCopierUtil.copyList(orderPageResult.getContentData(), OrderPageResp.class);

        Map<Long, File> previewMap = fileRepository.listByOrderIdsAndType(resultList.stream().map(OrderPageResp::getId).collect(Collectors.toList()), ScanResultEnum.THUMBNAIL.code).stream().sorted(Comparator.comparing(File::getId).reversed()).collect(Collectors.groupingBy(File::getOrderId)).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get(0)));
        Boolean onlyOral = installConfigService.getInstallConfig().getIsOnlyOral()==1;
        List<Long> orderIds = resultList.stream().map(OrderPageResp::getId).collect(Collectors.toList());
        Map<Long, TreatyResp> treatyRespMap = this.intraoralHardWareService.getTreatyRespMap(orderIds);
        Map<Long, LocalDhSentOrders> localDhSentOrdersMap = this.localDhSentOrdersRepository.getLocalDhSentOrdersMapByOrderIds(orderIds);

        resultList.forEach(orderPageResp -> {
            orderPageResp.setPreview(fileOpreation.httpsPathSplicing(ObjectUtils.isEmpty(previewMap.get(orderPageResp.getId())) ? null : previewMap.get(orderPageResp.getId()).getCloudUrl()));
            orderPageResp.setIsOnlyOral(onlyOral);
            if(onlyOral){
                if(OrderStatusEnum.getProcessAfterScan().contains(orderPageResp.getStatus())){
                    orderPageResp.setStatus(OrderStatusEnum.SCANNED.code);
                }
            }
            orderPageResp.setTreatyResp(treatyRespMap.get(orderPageResp.getId()));
            orderPageResp.setOrderPath(pageQuery.getFilter().getRootPath()+"\\updentalOrder\\pri_"+orderPageResp.getPatientName()+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(Long.valueOf(orderPageResp.getCreateTime().longValue()*1000L))+"\\");
            LocalDhSentOrders localDhSentOrders = localDhSentOrdersMap.get(orderPageResp.getId());
            if(!ObjectUtils.isEmpty(localDhSentOrders)){
                orderPageResp.setSendFactoryFlag(true);
                orderPageResp.setSendStatus(localDhSentOrders.getStatus());
                orderPageResp.setRefuseReason(localDhSentOrders.getRefuseReason());
            }

            Order order = orderMap.get(orderPageResp.getId());
            orderPageResp.setExpatriateFlag(order.getExpatriateFlag());
            orderPageResp.setExpatriateStatus(expatriateStatus(order.getExpatriateDeliveryStatus(),onlyOral));
            orderPageResp.setExpatriateRefusalReason(order.getExpatriateRefusalReason());
            orderPageResp.setExpatriateCompany(order.getExpatriateCompany());
        });
        List<OrderPageResp> orthodonticOrderPageList = resultList.stream().filter(item -> Arrays.asList(OrderTypeEnum.Orthodontics.code, OrderTypeEnum.FullMouth.code).contains(item.getType())).collect(
                Collectors.toList());
        orthodonticOrderPageList.forEach(orderPageResp -> {
            Order order = orderMap.get(orderPageResp.getId());
            OrthodonticOrderPageResp orthodonticOrderPageResp = new OrthodonticOrderPageResp();
            orthodonticOrderPageResp.setOrthoItem(order.getOrthoItem());
            orthodonticOrderPageResp.setDesignMethod(order.getDesignMethod());
            orthodonticOrderPageResp.setOcclusalMode(order.getOcclusalMode());
            orthodonticOrderPageResp.setProcessingMethod(order.getProcessingMethod());
            orthodonticOrderPageResp.setProductionProcess(order.getProductionProcess());
            orderPageResp.setOrthodonticOrderPageResp(orthodonticOrderPageResp);

        });

        List<OrderPageResp> repairAndPlantOrderPageList = resultList.stream().filter(item -> Arrays.asList(OrderTypeEnum.Repair.code, OrderTypeEnum.Plant.code).contains(item.getType())).collect(
                Collectors.toList());
        Map<Long,List<Tooth>> toothOrderMap = toothRepository.mapByOrderIds(repairAndPlantOrderPageList.stream().map(OrderPageResp::getId).collect(Collectors.toList()));
        repairAndPlantOrderPageList.forEach(orderPageResp -> {
            RepairAndPlantOrderPageResp repairAndPlantOrderPageResp = new RepairAndPlantOrderPageResp();
            repairAndPlantOrderPageResp.setToothByStyleType(this.getToothByStyleType(toothOrderMap.get(orderPageResp.getId()),orderMap.get(orderPageResp.getId()).getIfGenre()));
            repairAndPlantOrderPageResp.setDentitionType(orderMap.get(orderPageResp.getId()).getDentitionType());
            orderPageResp.setRepairAndPlantOrderPageResp(repairAndPlantOrderPageResp);
        });
        List<OrderPageResp> nestOrderPageList = resultList.stream().filter(item -> Arrays.asList(OrderTypeEnum.Nest.code).contains(item.getType())).collect(Collectors.toList());
        for(OrderPageResp orderPageResp:nestOrderPageList){
            NestOrderPageResp nestOrderPageResp = new NestOrderPageResp();
            Order order = orderMap.get(orderPageResp.getId());
            nestOrderPageResp.setStatus(order.getStatus());
            nestOrderPageResp.setType(order.getType());

            nestOrderPageResp.setName("zh-cn".equals(this.httpServletRequest.getHeader("Accept-Language"))?"未知":"Unknown");
            List<Tooth> teeth = toothRepository.listByOrderId(order.getId());
            nestOrderPageResp.setModelCount((long) teeth.size());
            nestOrderPageResp.setNestTime(orderPageResp.getCreateTime());

            AutoCamBatch autoCamBatch = this.autoCamBatchRepository.getByOrderId(order.getId());
            if(Objects.nonNull(autoCamBatch)){
                List<AutoCam> autoCams = autoCamRepository.listByBatchId(autoCamBatch.getId());
                if(!CollectionUtils.isEmpty(autoCams)){
                     Collections.sort(autoCams,Comparator.comparing(AutoCam::getId).reversed());
                     AutoCam autoCam = autoCams.get(0);
                    Blank blank = blankRepository.oneByCamIdContainExhausted(autoCam.getCamId());
                    if(Objects.nonNull(blank)){
                        nestOrderPageResp.setName(blank.getBatch());
                    }
                    nestOrderPageResp.setImage(autoCam.getImage());
                     nestOrderPageResp.setNestTime(autoCam.getCompleteTime());
                     nestOrderPageResp.setNestCount((int)  autoCams.stream().map(AutoCam::getCamId).distinct().count());
                }
            }

            orderPageResp.setPreview(fileOpreation.httpsPathSplicing(nestOrderPageResp.getImage()));
            orderPageResp.setNestOrderPageResp(nestOrderPageResp);
        }
        return new PageResult<>(orderPageResult.getPageNum(),orderPageResult.getPageSize(),
                orderPageResult.getTotalSize(),orderPageResult.getTotalPages(),resultList);


    }

    private Integer expatriateStatus(Integer status, boolean onlyOral) {
        if (onlyOral) {
            return 6;

        }
        if (Objects.isNull(status)) {
            return -1;
        }
        if (status.equals(ExpatriateStatus.NOT_RECEIVE.getStatus())) {
            return 0;
        }
        if (Arrays.asList(ExpatriateStatus.RECEIVED.getStatus(), ExpatriateStatus.MAKING.getStatus(), ExpatriateStatus.FINISH.getStatus()).contains(status)) {
            return 1;
        }
        if (status.equals(ExpatriateStatus.REFUSED.getStatus())) {
            return 2;
        }
        if (status.equals(ExpatriateStatus.REVOKE.getStatus())) {
            return 3;
        }
        if (status.equals(ExpatriateStatus.SUCCESS.getStatus())) {
            return 4;
        }
        if (status.equals(ExpatriateStatus.FAILED.getStatus())) {
            return 5;
        }

        return -1;
    }

    @Override
    public String patientLocalName(Long orderId) {

        Order order = orderRepository.getById(orderId);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeDate = sdf.format(new Date(order.getCreateTime().longValue() * 1000L));
        String patientName = "unknownPatient";
        if (!Objects.isNull(order.getPatientName())) {
            patientName = order.getPatientName();
        }

        return "pri_" + patientName + "_" + timeDate;
    }

    @Override
    public OrderEchoResp getOrderEcho(Long orderId) {

        OrderEchoResp result = new OrderEchoResp();
        Order order = orderRepository.getById(orderId);
        List<File> files = fileRepository.listByOrderId(orderId);

        result.setOrderId(order.getId());
        result.setType(order.getType());
        result.setFromMedit(order.getFromMedit());
        result.setOcclusalRelationship(order.getOcclusalRelationship());
        PatientEchoResp patientEchoResp = BeanCopierUtil.copy(patientRepository.getById(order.getPatientId()),PatientEchoResp.class);
        patientEchoResp.setPatientLawsuit(order.getPatientLawsuit());
        patientEchoResp.setCbct(attachmentService.getAttachmentListByType(AttachmentTypeEnum.CBCT, orderId));
        patientEchoResp.setPatientPhoto(attachmentService.getAttachmentListByType(AttachmentTypeEnum.PATIENT_PHOTOGRAPH, orderId));
        patientEchoResp.setXRay(attachmentService.getAttachmentListByType(AttachmentTypeEnum.X_RAY, orderId));
        patientEchoResp.setOralImaging(attachmentService.getAttachmentListByType(AttachmentTypeEnum.ORAL_IMAGING, orderId));
        patientEchoResp.setPatientLawsuit(order.getPatientLawsuit());
        result.setCreateTime(order.getCreateTime());
        
        result.setPatient(patientEchoResp);

        if (OrderTypeEnum.Orthodontics.code.equals(order.getType()) || OrderTypeEnum.FullMouth.code.equals(order.getType())) {
            OrthodonticOrderEchoResp orthodonticOrderEchoResp = new OrthodonticOrderEchoResp();
            orthodonticOrderEchoResp.setProductionProcess(order.getProductionProcess());
            orthodonticOrderEchoResp.setProcessingMethod(order.getProcessingMethod());
            orthodonticOrderEchoResp.setDesignMethod(order.getDesignMethod());
            orthodonticOrderEchoResp.setOcclusalMode(order.getOcclusalMode());
            orthodonticOrderEchoResp.setOrthoItem(order.getOrthoItem());
            orthodonticOrderEchoResp.setSchemeDescription(order.getSchemeDescription());
            result.setOrthodonticOrder(orthodonticOrderEchoResp);
        }

        if (OrderTypeEnum.Repair.code.equals(order.getType()) || OrderTypeEnum.Plant.code.equals(order.getType())) {
            RepairAndPlantOrderEchoResp repairAndPlantOrderEchoResp = new RepairAndPlantOrderEchoResp();
            repairAndPlantOrderEchoResp.setRemark(order.getRemark());
            repairAndPlantOrderEchoResp.setIfGenre(order.getIfGenre());
            repairAndPlantOrderEchoResp.setPreScanItem(order.getPreScanItem());
            repairAndPlantOrderEchoResp.setDentitionType(order.getDentitionType()==null?0:order.getDentitionType());

            setPreInfo(files, repairAndPlantOrderEchoResp);
            repairAndPlantOrderEchoResp.setToothList(BeanCopierUtil.copyList(toothService.getToothList(orderId),ToothConversionOldDto.class));
            if(repairAndPlantOrderEchoResp.getToothList()!=null){
                for(ToothConversionOldDto toothConversionOldDto:repairAndPlantOrderEchoResp.getToothList()){
                    toothConversionOldDto.setTempRepairType(StyleTypeEnum.getTempRepairType(toothConversionOldDto.getRepairType()));
                }
            }
            result.setRepairAndPlantOrder(repairAndPlantOrderEchoResp);
        }
        if (OrderTypeEnum.Nest.code.equals(order.getType())) {
            NestOrderEchoResp nestOrderEchoResp = new NestOrderEchoResp();
            List<NestOrderEchoResp.Stl> list = new ArrayList<>();
            List<File> files1 = fileRepository.listByCondition(new SearchFileDto().setOrderId(orderId).setType(ScanResultEnum.DESIGN_MODEL.code));
            for (File file :files1){
                NestOrderEchoResp.Stl stl = new NestOrderEchoResp.Stl();
                stl.setId(file.getId());
                stl.setName(file.getName());
                stl.setCloudUrl(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
                Tooth tooth = toothRepository.oneByCondition(new SerachToothDto().setOrderId(orderId).setModelId(file.getId()));
                stl.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
                stl.setBrandId(tooth.getBrandId());
                stl.setMaterialId(tooth.getMaterialId());
                stl.setColorId(tooth.getColorId());
                stl.setColorName(this.colorMapper.getColorName_v2(tooth.getColorId()));
                FileExt fileExt = fileExtRepository.getOneByFileId(file.getId());
                stl.setLength(fileExt.getLengthSpecification());
                stl.setWidth(fileExt.getWidthSpecification());
                stl.setHeight(fileExt.getHeightSpecification());
                stl.setDesignModelArea(fileExt.getDesignModelArea());
                stl.setDesignModelPerimeter(fileExt.getDesignModelPerimeter());
                list.add(stl);
            }
            nestOrderEchoResp.setStlList(list);
            result.setNestOrder(nestOrderEchoResp);
        }

        return result;
    }

    private static void setPreInfo(List<File> files, RepairAndPlantOrderEchoResp repairAndPlantOrderEchoResp) {
        List<Integer> typeList = files.stream().map(File::getType).collect(Collectors.toList());
        repairAndPlantOrderEchoResp.setPostoperativeModel(typeList.contains(ScanResultEnum.UP_MODEL.code) || typeList.contains(ScanResultEnum.LOW_MODEL.code));
        repairAndPlantOrderEchoResp.setPreoperativeUpUpdate(true);
        repairAndPlantOrderEchoResp.setPreoperativeDownUpdate(true);
        if (typeList.contains(ScanResultEnum.PRE_UP_MODEL.code) || typeList.contains(ScanResultEnum.PRE_LOW_MODEL.code)) {
            if (repairAndPlantOrderEchoResp.getPostoperativeModel()) {
                repairAndPlantOrderEchoResp.setPostoperativeModel(false);
            } else {
                if(repairAndPlantOrderEchoResp.getPreScanItem().contains(1)){
                    repairAndPlantOrderEchoResp.setPreoperativeUpUpdate(false);
                }
                if(repairAndPlantOrderEchoResp.getPreScanItem().contains(2)){
                    repairAndPlantOrderEchoResp.setPreoperativeDownUpdate(false);
                }
            }
        }
    }

}
