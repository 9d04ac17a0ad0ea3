package com.prinono.updentalpro.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.IdUtil;
import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.ExportSorealFileDTO;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.pojo.request.PatientReq;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.pojo.response.OcclusalRelationshipListResp;
import com.prinono.updentalpro.pojo.response.OtherOccRelationsResp;
import com.prinono.updentalpro.repository.AttachmentRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.InstallConfigService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.PatientService;
import com.prinono.updentalpro.util.DateUtil;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileServiceImpl implements FileService {

    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    @Autowired
    private FileRepository fileRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private MinIoService minIoService;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private ColorMapper colorMapper;

    @Autowired
    private BrandRepository brandRepository;

    @Autowired
    private PatientService patientService;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private InstallConfigService installConfigService;

    @Autowired
    private WorkFlowRepository workFlowRepository;

    @Autowired
    private AttachmentRepository attachmentRepository;

    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;

    @Override
    public void importSorealOrder(MultipartFile file) {
        log.info("开始导入soreal订单");
        if (file.isEmpty()) {
            throw new RuntimeException("上传文件不能为空");
        }
        Long time = DateUtil.getNowTime();
        ExportSorealFileDTO dto = null;
        List<Map.Entry<File, java.io.File>> fileTempList = new ArrayList<>();
        List<Map.Entry<Attachment, java.io.File>> attachmentTempList = new ArrayList<>();
        // 边缘线文件对应的牙位，按实体引用区分
        Map<File, List<Integer>> marginLineToothMap = new IdentityHashMap<>();
        try (ZipInputStream zipIn = new ZipInputStream(file.getInputStream(), StandardCharsets.UTF_8)) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName();
                if ("order.json".equals(entryName)) {
                    // 读取订单 JSON 内容
                    ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = zipIn.read(buffer)) != -1) {
                        jsonBytes.write(buffer, 0, len);
                    }

                    dto = JSONObject.parseObject(new String(jsonBytes.toByteArray(), StandardCharsets.UTF_8), ExportSorealFileDTO.class);
                }
                if (entryName.startsWith("files/") && !entry.isDirectory()) {
                    // files 目录下的文件都导入
                    java.io.File tempFile = Files.createTempFile("import_", IdUtil.simpleUUID()).toFile();
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        copyStream(zipIn, fos);
                    }
                    // 解析文件名
                    String fileName = entryName.substring(6);
                    String[] nameArr = fileName.split("_", 5);
                    Integer fileType = Integer.valueOf(nameArr[0]);
                    Integer resource = SoftWareType.FILE.getCode();
                    Integer process = ProcessEnum.for_design.code;
                    Integer parsedProcess = (nameArr.length >= 5) ? parseIntegerOrNull(nameArr[2]) : null;
                    String originalName;
                    if (Objects.nonNull(parsedProcess)){
                        resource = Integer.valueOf(nameArr[1]);
                        process = parsedProcess;
                        originalName = nameArr[4];
                    }else {
                        nameArr = fileName.split("_", 4);
                        if (nameArr.length >= 4) {
                            resource = Integer.valueOf(nameArr[1]);
                            originalName = nameArr[3];
                        }else {
                            originalName = nameArr[2];
                        }
                    }
                    File fileEntity = new File();
                    fileEntity.setType(fileType);
                    fileEntity.setResource(resource);
                    fileEntity.setProcess(process);
                    fileEntity.setName(originalName);
                    fileEntity.setSize(String.valueOf(tempFile.length()));
                    fileEntity.setCreateTime(time);
                    fileEntity.setIsExist(true);
                    fileEntity.setIsExternal(false);
                    // 解析边缘线文件，保存牙位信息
                    if (Objects.equals(fileType, ScanResultEnum.MARGIN_LINE.code)) {
                        List<Integer> marginLineTooth = parseMarginLineTooth(tempFile);
                        if (CollectionUtil.isNotEmpty(marginLineTooth)) {
                            marginLineToothMap.put(fileEntity, marginLineTooth);
                        }
                    }
                    fileTempList.add(new AbstractMap.SimpleEntry<>(fileEntity, tempFile));
                }
                if (entryName.startsWith("attachments/") && !entry.isDirectory()) {
                    // 导入附件
                    java.io.File tempFile = Files.createTempFile("import_attachment_", IdUtil.simpleUUID()).toFile();
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        copyStream(zipIn, fos);
                    }
                    // 解析文件名：第一个"_"之前是type，第二个"_"之后是文件原名；只有一个"_"时取其后部分
                    String attachmentName = entryName.substring(12);
                    String[] nameArr = attachmentName.split("_", 3);
                    Integer attachmentType = Integer.valueOf(nameArr[0]);
                    String originalName = nameArr.length >= 3 ? nameArr[2] : nameArr[1];

                    Attachment attachment = new Attachment();
                    attachment.setType(attachmentType);
                    attachment.setName(originalName);
                    attachment.setSize(String.valueOf(tempFile.length()));
                    attachment.setCreateTime(time);
                    attachment.setIsExist(true);
                    attachmentTempList.add(new AbstractMap.SimpleEntry<>(attachment, tempFile));
                }
                zipIn.closeEntry();
            }
            log.info("soreal订单文件解析完成");
        } catch (Exception e) {
            // 异常时删除临时文件
            fileTempList.stream().map(Map.Entry::getValue).forEach(f -> {
                if (f.exists()) {
                    f.delete();
                }
            });
            attachmentTempList.stream().map(Map.Entry::getValue).forEach(f -> {
                if (f.exists()) {
                    f.delete();
                }
            });
            throw new RuntimeException("解压解析.soreal文件失败", e);
        }
        if (dto == null) {
            throw new RuntimeException("文件格式错误，未找到order.json");
        }
        // 保存患者信息
        PatientReq patientReq = new PatientReq();
        patientReq.setName(dto.getPatientName());
        Patient patient = patientService.savePatient(patientReq);
        // 保存订单信息
        InstallConfigResp installConfigResp = installConfigService.getInstallConfig();
        Order order = BeanUtil.toBean(dto, Order.class);
        order.setStatus(order.getType() == OrderTypeEnum.Orthodontics.code ? order.getStatus() : ((installConfigResp != null
                && installConfigResp.getIsOnlyOral() == 1) ? OrderStatusEnum.SCANNED.code :
                OrderStatusEnum.WAIT_DESIGN.code));
        order.setPatientId(patient.getId());
        order.setModifyTime(time);
        order.setIsExist(true);
        orderRepository.save(order);
        // 保存牙位信息
        if (CollectionUtil.isNotEmpty(dto.getTooth())) {
            Map<String, Brand> brandMap = brandRepository.getMapByNames(dto.getTooth().stream().map(ExportSorealFileDTO.ToothInfo::getBrandName).collect(Collectors.toSet()));
            Map<String, ColorResponse> colorMap = colorMapper.getColorMapByNames(dto.getTooth().stream().map(ExportSorealFileDTO.ToothInfo::getColorName).collect(Collectors.toSet()));
            List<Tooth> teeth = new ArrayList<>();
            dto.getTooth().forEach(toothInfo -> {
                Tooth tooth = BeanUtil.toBean(toothInfo, Tooth.class);
                tooth.setOrderId(order.getId());
                tooth.setBrandId(Optional.ofNullable(brandMap.get(toothInfo.getBrandName())).map(Brand::getId).orElse(null));
                tooth.setColorId(Optional.ofNullable(colorMap.get(toothInfo.getColorName())).map(ColorResponse::getId).orElse(null));
                teeth.add(tooth);
            });
            toothRepository.saveBatch(teeth);
        }
        // 导入文件
        List<File> fileList = new CopyOnWriteArrayList<>();
        if (CollectionUtil.isNotEmpty(fileTempList)) {
            CompletableFuture.allOf(fileTempList.stream().map(entry -> CompletableFuture.runAsync(() -> uploadToMinio(entry.getKey(), entry.getValue(), fileList, order.getId()))).toArray(CompletableFuture[]::new)).join();
        }
        if (CollectionUtil.isNotEmpty(fileList)) {
            // 保存文件信息
            fileList.forEach(importedFile -> importedFile.setOrderId(order.getId()));
            fileRepository.saveBatch(fileList);
            // 保存边缘线文件的牙位信息
            saveMarginLineFileExt(fileList, marginLineToothMap);
        }
        // 导入附件
        List<Attachment> importAttachmentList = new CopyOnWriteArrayList<>();
        if (CollectionUtil.isNotEmpty(attachmentTempList)) {
            CompletableFuture.allOf(attachmentTempList.stream().map(entry -> CompletableFuture.runAsync(() -> uploadAttachmentToMinio(entry.getKey(), entry.getValue(), importAttachmentList, order.getId()))).toArray(CompletableFuture[]::new)).join();
        }
        if (CollectionUtil.isNotEmpty(importAttachmentList)) {
            // 保存附件信息
            importAttachmentList.forEach(importedAttachment -> importedAttachment.setOrderId(order.getId()));
            attachmentRepository.saveBatch(importAttachmentList);
        }
        // 创建流转记录
        WorkFlow createWorkFlow = new WorkFlow();
        createWorkFlow.setOrderId(order.getId());
        createWorkFlow.setStartTime(dto.getCreateTime());
        createWorkFlow.setEndTime(dto.getCreateTime());
        createWorkFlow.setType(FlowRecordTypeEnum.CREATE_ORDER.code);
        createWorkFlow.setReceiveCompanyName(order.getExpatriateCompany());
        workFlowRepository.save(createWorkFlow);
        // 导入流转记录
        WorkFlow importWorkFlow = new WorkFlow();
        importWorkFlow.setOrderId(order.getId());
        importWorkFlow.setStartTime(time);
        importWorkFlow.setEndTime(time);
        importWorkFlow.setType(FlowRecordTypeEnum.IMPORT_ORDER.code);
        importWorkFlow.setReceiveCompanyName(order.getExpatriateCompany());
        workFlowRepository.save(importWorkFlow);
        log.info("soreal订单导入完成");
    }

    @Override
    public OcclusalRelationshipListResp getOcclusalRelationships(Long orderId) {
        OcclusalRelationshipListResp occlusalRelationshipListResp = new OcclusalRelationshipListResp();
        Order order = orderRepository.getById(orderId);
        List<OcclusalRelationship> list = occlusalRelationshipRepository.listByOrderId(orderId);
        List<String> occlusalRelationshipList = list.stream()
                .map(OcclusalRelationship::getOcclusalRelationshipName)
                .collect(Collectors.toList());
        occlusalRelationshipListResp.setOcclusalRelationshipList(occlusalRelationshipList);
        // 默认当前选中项为第一项
        occlusalRelationshipListResp.setCurrent(
                Optional.ofNullable(order.getOcclusalRelationship()).orElse(
                        CollectionUtil.isNotEmpty(occlusalRelationshipList) ? occlusalRelationshipList.get(0) : null
                )
        );
        return occlusalRelationshipListResp;
    }

    @Override
    public List<OtherOccRelationsResp> getOtherOccRelations(Long orderId, String rootPath) {
        List<OtherOccRelationsResp> result = new ArrayList<>();
        Order order = orderRepository.getById(orderId);
        List<OcclusalRelationship> list = occlusalRelationshipRepository.listByOrderId(orderId);
        if(StringUtils.isBlank(order.getOcclusalRelationship()) || list.size() == 0 || list.size() == 1){
            return result;
        }
        List<File> files = fileRepository.listByOrderId(orderId);
        Map<Integer, List<File>> picGroup = fileRepository.listByOrderIdAndTypes(orderId,
                        Arrays.asList(ScanResultEnum.PRE_UP_MODEL_PIC.code, ScanResultEnum.PRE_LOW_MODEL_PIC.code,
                                ScanResultEnum.UP_MARK_PIC.code, ScanResultEnum.LOW_MARK_PIC.code,
                                ScanResultEnum.UP_MODEL_PIC.code, ScanResultEnum.LOW_MODEL_PIC.code))
                .stream()
                .sorted(Comparator.comparingLong(File::getId).reversed()).collect(Collectors.groupingBy(File::getType));
        for (OcclusalRelationship occlusalRelationship : list) {
            if(occlusalRelationship.getOcclusalRelationshipName().equals(order.getOcclusalRelationship())){
                continue;
            }
            OtherOccRelationsResp otherOccRelationsResp = new OtherOccRelationsResp();
            otherOccRelationsResp.setOcclusalRelationshipName(occlusalRelationship.getOcclusalRelationshipName());

            List<Long> fileIds = occlusalRelationship.getOcclusalRelationshipList().stream()
                    .map(OcclusalRelationship.OcclusalRelationshipDTO::getFileId).collect(Collectors.toList());
            List<File> fileList = files.stream().filter(e -> fileIds.contains(e.getId())).collect(Collectors.toList());
            Map<Long, List<BigDecimal>> fileIdMatrixMap = occlusalRelationship.getOcclusalRelationshipList().stream()
                    .collect(Collectors.toMap(OcclusalRelationship.OcclusalRelationshipDTO::getFileId,
                            OcclusalRelationship.OcclusalRelationshipDTO::getMatrices));

            List<OtherOccRelationsResp.OccRelationFiles> relationFiles = new ArrayList<>();
            for (File file : fileList) {
                if(file.getType() != ScanResultEnum.UP_MODEL.code && file.getType() != ScanResultEnum.PRE_LOW_MODEL.code
                        && file.getType() != ScanResultEnum.PRE_UP_MODEL.code && file.getType() != ScanResultEnum.UP_MARK.code &&
                        file.getType() != ScanResultEnum.LOW_MARK.code && file.getType() != ScanResultEnum.STANDARD_SCANNING_ROD_UP.code &&
                        file.getType() != ScanResultEnum.STANDARD_SCANNING_ROD_low.code){
                    OtherOccRelationsResp.OccRelationFiles occFile = new OtherOccRelationsResp.OccRelationFiles();
                    occFile.setId(file.getId());
                    occFile.setName(file.getName());
                    occFile.setType(file.getType());
                    occFile.setResource(file.getResource());
                    occFile.setCloudUrl(minIoService.httpsPathSplicing(file.getCloudUrl()));
                    occFile.setCreateTime(file.getCreateTime());
                    occFile.setSize(file.getSize());
                    String secDirectory = getSecDirectory(orderId);
                    String localName = getSoftWareByCodeV2(file.getResource(), file.getType()).getLocalName();
                    occFile.setLocalUrl(rootPath+"\\updentalOrder\\"+secDirectory+"\\"+localName+"\\"+file.getName());
                    occFile.setIsPreview(true);
                    occFile.setExtension(Optional.ofNullable(occFile.getCloudUrl()).map(e -> e.substring(e.lastIndexOf(".") + 1)).orElse(null));
                    // 矩阵
                    occFile.setMatrices(fileIdMatrixMap.get(file.getId()));
                    // 图片设置
                    if(occFile.getType().equals(ScanResultEnum.PRE_UP_MODEL.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.PRE_UP_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.PRE_LOW_MODEL.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.PRE_LOW_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.UP_MODEL.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.UP_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.LOW_MODEL.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.LOW_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.UP_MARK.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.UP_MARK_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    if(occFile.getType().equals(ScanResultEnum.LOW_MARK.code)){
                        occFile.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.LOW_MARK_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
                    }
                    relationFiles.add(occFile);
                }
            }

            otherOccRelationsResp.setRelationFiles(relationFiles);
            result.add(otherOccRelationsResp);
        }
        return result;
    }
}
