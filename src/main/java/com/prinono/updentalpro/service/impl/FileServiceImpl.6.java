package com.prinono.updentalpro.service.impl;
import cn.hutool.core.collection.CollectionUtil;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.WebSocketForWebTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.frame.workflow.WorkFlowContextHolder;
import com.prinono.updentalpro.pojo.dto.Ini;
import com.prinono.updentalpro.pojo.dto.QueueUploadDto;
import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.http.IntraShareGroupReq;
import com.prinono.updentalpro.pojo.dto.http.LocalPatientReq;
import com.prinono.updentalpro.pojo.dto.http.OrderShare;
import com.prinono.updentalpro.pojo.dto.http.TransferModelDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.IntraoralMake;
import com.prinono.updentalpro.pojo.entity.LocalDhSentOrders;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.pojo.request.DirectShareReq;
import com.prinono.updentalpro.pojo.request.ScanFileUploadReq;
import com.prinono.updentalpro.pojo.request.SendDataToEmailReq;
import com.prinono.updentalpro.pojo.request.UpdateModelSpecificationReq;
import com.prinono.updentalpro.pojo.response.DirectShareResp;
import com.prinono.updentalpro.pojo.response.OralModelResp;
import com.prinono.updentalpro.pojo.response.PatientResp;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.IntraoralMakeRepository;
import com.prinono.updentalpro.repository.LocalDhSentOrdersRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.UploadOssStreamQueueRepository;
import com.prinono.updentalpro.service.CooperateMessageService;
import com.prinono.updentalpro.service.EnvService;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OemService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.service.PatientService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.service.TokenService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class FileServiceImpl implements FileService {

    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private PatientService patientService;

    @Autowired
    private OrderService orderService;

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Autowired
    private CooperateMessageService cooperateMessageService;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private FileService fileService;

    @Autowired
    private International international;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private IntraoralMakeRepository intraoralMakeRepository;

    @Autowired
    private LocalDhSentOrdersRepository localDhSentOrdersRepository;

    @Autowired
    private OemService oemService;

    @Autowired
    private SockPushForWebService sockPushForWebService;

    @Autowired
    private UploadOssStreamQueueRepository uploadOssStreamRepository;

    @Autowired
    private EnvService envService;

    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;



    private TransferModelDto.iniDto iniConvertIniDto(Ini ini) {
        if (ObjectUtils.isEmpty(ini)) {
            return null;
        }
        TransferModelDto.iniDto iniDto = new TransferModelDto.iniDto();
        iniDto.setFileSize(ini.getFileSize());
        iniDto.setIniName(ini.getName());
        iniDto.setIniPath(ini.getLocalUrl());
        iniDto.setOssLanlPath(ini.getCloudUrl());
        iniDto.setTooth(ini.getToothNumber());
        return iniDto;
    }

    //---------------------------------------------------------------------------------

    @Override
    @EnableWorkFlow(type = FlowRecordTypeEnum.SEND_EMAIL, flow = EnableWorkFlow.FlowEnum.full)
    public Boolean sendOralModelToCooperateEmail(SendDataToEmailReq sendDataToEmailReq) {
        //查找口内单
        Order order = orderRepository.getById(sendDataToEmailReq.getOrderId());
        //保存订单类型到放方那，注意不要替换publicOrderId
        sendDataToEmailReq.setType(OrderTypeEnum.transformOrderType(order.getType()));
        sendDataToEmailReq.setOemMark(oemService.oemMark());
        intraoralMakeRepository.oneByOrderId(sendDataToEmailReq.getOrderId());
        //保存口内单到放方的记录
        saveLocalIntraoralMake(sendDataToEmailReq);
        //多记录一份收集活跃度
        cooperateMessageService.save(sendDataToEmailReq.getEmail());
        //打包会产生病人
        fileService.uploadPatientZip(sendDataToEmailReq.getOrderId());
        //保存订单
        //病人也在这
        Long publicOrderId = orderService.saveChairOrder(sendDataToEmailReq.getOrderId());
        order.setSendFactoryFlag(true);
        //通过邮箱查询合作工厂
        CooperativeFactoryDto cooperativeFactoryDto = httpRemoteUrlService.getCooperativeFactoryByEmail(sendDataToEmailReq.getEmail());

        if (Objects.nonNull(cooperativeFactoryDto)) {
            order.setContractLabName(cooperativeFactoryDto.getFactoryName());
            order.setContractLabTime(DateUtil.getNowTime());
            LocalDhSentOrders localDhSentOrders = new LocalDhSentOrders();
            localDhSentOrders.setOrderId(sendDataToEmailReq.getOrderId());
            localDhSentOrders.setReceiveCompanyId(sendDataToEmailReq.getSendCompanyId());
            localDhSentOrders.setReceiveCompanyName(cooperativeFactoryDto.getContactName());
            localDhSentOrders.setStatus(0);
            localDhSentOrders.setRecordTime(DateUtil.getNowTime());
            localDhSentOrdersRepository.save(localDhSentOrders);
            WorkFlowContextHolder.put(WorkFlowContextHolder.WorkFlowKey.receiveCompanyName, cooperativeFactoryDto.getFactoryName());
        }
        order.setSendEmail(sendDataToEmailReq.getEmail());
        orderRepository.updateById(order);
        //放方那记录必须使用publicOrderId
        sendDataToEmailReq.setOrderId(publicOrderId);
        PatientResp patientDetail = patientService.getPatientDetail(order.getPatientId());
        if (!ObjectUtils.isEmpty(patientDetail)) {
            sendDataToEmailReq.setPatientReq(BeanCopierUtil.copy(patientDetail, LocalPatientReq.class));
            sendDataToEmailReq.getPatientReq().setHardWareCode(order.getIntraoralCpuId());
            sendDataToEmailReq.getPatientReq().setDoctorName(patientDetail.getDoctorName());
            sendDataToEmailReq.getPatientReq().setRemark(StringUtils.isBlank(sendDataToEmailReq.getRemarks()) ? order.getRemark() : sendDataToEmailReq.getRemarks());
        }

        Token token = tokenService.getTokenEntity();
        sendDataToEmailReq.setOperationUserId(token == null ? null : token.getPersonalInformationDto().getUserId());
        sendDataToEmailReq.setSendCompanyId(token == null ? null : (token.getCompanyInformationDto() == null ? null : token.getCompanyInformationDto().getCompanyId()));
        //传模型
        fileService.transferModelToRemote(fileRepository.listByCondition(new SearchFileDto().setOrderId(sendDataToEmailReq.getOrderId()).setInResource(Sets.newHashSet(SoftWareType.EXO_CAD.getCode(), SoftWareType.THREE_SHAPE.getCode()))));
        log.info("发送往合作工厂-请求（携带邮件和手机号）:{}", JSONObject.toJSON(sendDataToEmailReq));
        sendDataToEmailReq.setProductionProcess(order.getProductionProcess());
        sendDataToEmailReq.setProcessingMethod(order.getProcessingMethod());
        sendDataToEmailReq.setDesignMethod(order.getDesignMethod());
        sendDataToEmailReq.setOcclusalMode(order.getOcclusalMode());

        httpRemoteUrlService.sendOralModelToCooperateEmailHtml(sendDataToEmailReq);

        List<CooperativeFactoryDto> cooperativeFactoryList = httpRemoteUrlService.getCooperativeFactoryList();
        //获取要上传的队列
        List<UploadOssStreamQueue> list = uploadOssStreamRepository.list();
        //制作Map  <订单id ：数据个数>
        Map<Long, Long> collect = list.stream().collect(Collectors.groupingBy(UploadOssStreamQueue::getOrderId, Collectors.counting()));
        //给订单推送信息
        List<QueueUploadDto> msg = collect.entrySet().stream().map(entry -> new QueueUploadDto(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        sockPushForWebService.pushWeb(WebSocketForWebTypeEnum.QUEUE_UPLOAD_START.type, msg);

        return cooperativeFactoryList.stream().anyMatch(t -> t.getFactoryEmail().equals(sendDataToEmailReq.getEmail()));
    }

    /**
     * 记录口内单发送合作工厂
     *
     * @param sendDataToEmailReq 发送请求
     */
    private void saveLocalIntraoralMake(SendDataToEmailReq sendDataToEmailReq) {
        IntraoralMake intraoralMake = new IntraoralMake();
        intraoralMake.setOrderId(sendDataToEmailReq.getOrderId());
        intraoralMake.setSendTime(DateUtil.getNowTime());
        intraoralMake.setEmail(sendDataToEmailReq.getEmail());
        intraoralMake.setIsExisted(true);
        intraoralMakeRepository.save(intraoralMake);
    }

    @Override
    public DirectShareResp directShare(DirectShareReq directShareReq) {
        fileService.uploadPatientZip(directShareReq.getOrderId());
        //获取分享信息
        OrderShare orderShare = getSharinginfoByOrderId(directShareReq.getOrderId());
        //获取选择分享目录中id
        List<Long> groupIds = orderShare.getModelGroup().stream().map(OrderShare.ShareInfo::getGroupId).collect(Collectors.toList());
        //创建分享信息
        if (!CollectionUtils.isEmpty(groupIds)) {
            saveOrderShareByGroup(buildIntraShareGroupReq(directShareReq, groupIds));
            fileService.transferModelToRemote(fileRepository.listByCondition(new SearchFileDto()
                    .setOrderId(directShareReq.getOrderId())
                    .setInResource(Sets.newHashSet(SoftWareType.EXO_CAD.getCode(), SoftWareType.THREE_SHAPE.getCode()))));
        }
        //获取最新分享信息
        orderShare = getSharinginfoByOrderId(directShareReq.getOrderId());
        return new DirectShareResp().setOrderId(orderShare.getOrderId()).setGmtCreated(orderShare.getGmtCreated()).setPatientName(orderShare.getPatientName()).setIsSharing(orderShare.getIsSharing()).setUrl(orderShare.getUrl());
    }

    @NotNull
    private IntraShareGroupReq buildIntraShareGroupReq(DirectShareReq directShareReq, List<Long> groupIds) {
        IntraShareGroupReq intraShareGroupReq = new IntraShareGroupReq();
        Order order = orderRepository.getById(directShareReq.getOrderId());
        Patient patient = patientRepository.getById(order.getPatientId());
        if (!CollectionUtils.isEmpty(patient.getOralHabits())) {
            //口腔习惯解析
            Set<String> oralHabitSet = patient.getOralHabits().stream().map(String::valueOf).collect(Collectors.toSet());
            Map<String, String> oralHabitsMap = international.getBatchConvert("dictionaryJson", oralHabitSet);
            String oralHabits = oralHabitsMap.values().stream().collect(Collectors.joining(","));
            intraShareGroupReq.setOralHabits(oralHabits + "," + patient.getOralHabitsRemark());
        }
        //参数填充
        intraShareGroupReq.setOrderId(directShareReq.getOrderId());
        intraShareGroupReq.setGroupIds(groupIds);
        intraShareGroupReq.setRemarks(directShareReq.getRemarks());
        intraShareGroupReq.setPregnant(patient.getPregnant());
        intraShareGroupReq.setGender(patient.getGender());
        intraShareGroupReq.setBirthday(patient.getBirthday());
        intraShareGroupReq.setPatientName(patient.getName());
        return intraShareGroupReq;
    }

    public OrderShare getSharinginfoByOrderId(Long orderId) {
        orderService.saveChairOrder(orderId);
        Order order = orderRepository.getById(orderId);
        return httpRemoteUrlService.getSharinginfoByOrderId(order.getPublicOrderId());
    }

    public Boolean saveOrderShareByGroup(IntraShareGroupReq intraShareGroupReq) {
        orderService.saveChairOrder(intraShareGroupReq.getOrderId());
        Order order = orderRepository.getById(intraShareGroupReq.getOrderId());
        intraShareGroupReq.setOrderId(order.getPublicOrderId());
        return httpRemoteUrlService.saveOrderShareByGroup(intraShareGroupReq, envService.configuration().getClientUrl().replace("chair", ""));
    }

    @Override
    public void updateModelSpecification(List<UpdateModelSpecificationReq> reqs) {
        reqs.forEach(e -> {
            fileExtRepository.updateSpecification(e.getHeightSpecification(), e.getLengthSpecification(), e.getWidthSpecification(), e.getModelId());
        });
    }

    @Override
    public String getExportPath(Long orderId, String rootPath) {
        Order order = orderRepository.getById(orderId);
        Patient patient = patientRepository.getById(order.getPatientId());
        if (patient == null) {
            patient = new Patient();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeDate = sdf.format(new Date(order.getCreateTime() * 1000L));
        Pattern pattern = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
        Matcher matcher = pattern.matcher(patient.getName() == null ? "unknowPatient" : patient.getName());
        String patientName = "pri_" + matcher.replaceAll("_") + "_" + timeDate;
        return getWorkSpaceScanOutputPathChair(rootPath, patientName, 1);
    }

    private void deleteScan(ScanFileUploadReq scanFileUploadReq) {
        SearchFileDto scanSearch = new SearchFileDto();
        scanSearch.setOrderId(scanFileUploadReq.getOrderId());
        scanSearch.setInResource(Sets.newHashSet(SoftWareType.INTRAORAL_ORDER.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.FILE.getCode()));
        Set<Integer> inTypes = scanFileUploadReq.getScanFile().stream().map(ScanFileUploadReq.ScanFile::getType).collect(Collectors.toSet());
        scanSearch.setInType(inTypes);
        scanSearch.setProcess(ProcessEnum.for_design.code);
//        查询数据库中的数据
        List<File> delete = fileRepository.listByCondition(scanSearch);
//        删除查到的数据

        delete.forEach(t -> {
            fileRepository.deleteModelById(t.getId());
        });
    }

    public static String getWorkSpaceScanOutputPathChair(String rootPath, String secDirectory, Integer type) {
        String symbol = getSymbol(rootPath);
        rootPath = rootPath + symbol + "updentalOrder" + symbol + secDirectory + symbol;
        if (type.equals(1)) {
            return rootPath + "IntraoralOrder";
        } else if (type.equals(0)) {
            return rootPath + "Scanner";
        }
        return rootPath + "Scanner";
    }

    private static String getSymbol(String rootPath) {
        String symbol = "";
        if (Objects.isNull(rootPath)) {
            return "/";
        }
        String[] split = rootPath.split("/");
        if (split.length > 1)
            symbol = "/";
        split = rootPath.split("\\\\");
        if (split.length > 1)
            symbol = "\\";
        return symbol;
    }

    @Override
    public List<OralModelResp> getOralModel(Long orderId, String rootPath) {
        List<File> original = fileRepository.listByOrderIdAndResources(orderId, Arrays.asList(SoftWareType.FILE.getCode(), SoftWareType.INTRAORAL_ORDER.getCode(), SoftWareType.SCANNER.getCode(), SoftWareType.MARGIN_LINE.getCode(), SoftWareType.GingivalDrainage.getCode(), SoftWareType.MODEL_REPAIR.getCode()));
        List<File> files = original.stream().filter(t -> t.getProcess().equals(ProcessEnum.for_design.code)).
                filter(file1 ->
                        Arrays.asList(ScanResultEnum.UP_MODEL.code,
                                ScanResultEnum.LOW_MODEL.code,
                                ScanResultEnum.UP_MODEL_PIC.code,
                                ScanResultEnum.LOW_MODEL_PIC.code,
                                ScanResultEnum.MARGIN_LINE.code).contains(file1.getType())).
                collect(Collectors.toList());
        Map<Integer, String> pictureMap = files.stream().filter(t -> Arrays.asList(ScanResultEnum.UP_MODEL_PIC.code, ScanResultEnum.LOW_MODEL_PIC.code).contains(t.getType())).collect(Collectors.toMap(File::getType, File::getCloudUrl, (e1, e2) -> e2));
        //只拿最新开始盘点
        List<File> fileList = getOralModelJawNewst(files);
        String secDirectory = getSecDirectory(orderId);
        List<OralModelResp> resps = new ArrayList<>(files.size());
        for (File file : fileList) {
            OralModelResp oralModelResp = new OralModelResp();
            resps.add(oralModelResp);
            oralModelResp.setId(file.getId());
            oralModelResp.setName(file.getName());
            oralModelResp.setPicture(fileOpreation.httpsPathSplicing(pictureMap.getOrDefault(matchPictureType(file.getType()), "")));
            //云端路径
            oralModelResp.setCloudPath(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
            oralModelResp.setCloudUrl(fileOpreation.httpsPathSplicing(file.getCloudUrl()));
            oralModelResp.setScanType(file.getType());
            oralModelResp.setType(file.getType());
            oralModelResp.setResource(file.getResource());
            oralModelResp.setExtension(Optional.ofNullable(oralModelResp.getCloudPath())
                    .map(e -> e.substring(oralModelResp.getCloudPath().lastIndexOf(".") + 1)).orElse(null));
            if (!StringUtils.isEmpty(rootPath)) {
//                设置本地路径
                String localName = getSoftWareByCodeV2(file.getResource(), file.getType()).getLocalName();
                if (SoftWareType.INTRAORAL_ORDER.getCode().equals(file.getResource())) {
                    localName = localName + "\\UP_SourceFile";
                }
                if (SoftWareType.MARGIN_LINE.getCode().equals(file.getResource())) {
                    localName = localName + "\\UP_OutputFile";
                }
                oralModelResp.setLocalUrl(rootPath + "\\updentalOrder\\" + secDirectory + "\\" + localName + "\\" + file.getName());
            }
        }
        String defaultName = occlusalRelationshipRepository.getDefault(orderId);
        OcclusalRelationship occlusalRelationship = occlusalRelationshipRepository.selectByOrderIdAndName(orderId, defaultName);
        if (occlusalRelationship != null && !CollectionUtil.isEmpty(occlusalRelationship.getOcclusalRelationshipList())) {
            return resps;
        }
        return resps;
    }

}
