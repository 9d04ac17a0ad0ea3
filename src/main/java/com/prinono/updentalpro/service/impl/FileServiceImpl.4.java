package com.prinono.updentalpro.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.chair.saas.uplink.cncServer.serviceImpl.BaseAbstractCncEquipment;
import com.prinono.updentalpro.enums.GroupTypeEnum;
import com.prinono.updentalpro.enums.ModelToothEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.software.FileSoftWare;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.BaseFileDto;
import com.prinono.updentalpro.pojo.dto.Ini;
import com.prinono.updentalpro.pojo.dto.ScanResultDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.OcclusalRelationship;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.ScanFileDir;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.ScanInit;
import com.prinono.updentalpro.pojo.response.ScanInitResp;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.OcclusalRelationshipRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ScanFileDirRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.FileUtil;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FileServiceImpl implements FileService {

    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    @Autowired
    private FileExtRepository fileExtRepository;

    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private MinIoService minIoService;

    @Autowired
    private ToothRepository toothRepository;

    @Autowired
    private FileOpreation fileOpreation;

    @Autowired
    private ScanFileDirRepository scanFileDirRepository;

    @Autowired
    private OcclusalRelationshipRepository occlusalRelationshipRepository;


    @Override
    public ScanInitResp getScannerInit(Long orderId,Integer softwareType) {
        ScanInitResp result = new ScanInitResp();
        Order order = orderRepository.getById(orderId);
        List<Tooth> toothList = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        putStyleType(toothList,result,order);
        putUpAndDown(softwareType,result,order);
        putReference(order,result);
        return result;
    }

    private void putReference(Order order, ScanInitResp result) {
        if (CollectionUtils.isEmpty(order.getPreScanItem())){
            return;
        }
        result.setUpPreOperation(new ScanInit().setRequired(order.getPreScanItem()
                .stream().anyMatch(t->t.equals(1))));
        result.setLowPreOperation(new ScanInit().setRequired(order.getPreScanItem()
                .stream().anyMatch(t->t.equals(2))));
    }

    private void putUpAndDown(Integer softwareType,ScanInitResp scanInitResp,Order order) {
        if (order.getType().equals(OrderTypeEnum.Orthodontics.code)){
            scanInitResp.setUp(new ScanInit().setRequired(true));
            scanInitResp.setLow(new ScanInit().setRequired(true));
        }
        if (order.getType().equals(OrderTypeEnum.FullMouth.code)){
        }
        if (Objects.nonNull(softwareType)
                && (softwareType.equals(SoftWareType.INVISIBLEORTHODONTICS.getCode())||
                softwareType.equals(SoftWareType.UP3D_GRINDGUARD.getCode())||
                softwareType.equals(SoftWareType.UP3D_ORTHO_SIMULATOR.getCode()))){
            scanInitResp.setUp(new ScanInit().setRequired(true));
            scanInitResp.setLow(new ScanInit().setRequired(true));
        }
    }



    private void putStyleType(List<Tooth> toothList,ScanInitResp result,Order order) {
        for (Tooth tooth : toothList) {
            if (order != null && order.getDentitionType() == null) {
                order.setDentitionType(0);
            }
            String[] temp = tooth.getNumber().split(",");
            int toothNumber = Integer.parseInt(temp[temp.length - 1]) - (order.getDentitionType() == 1 ? 40 : 0);
            if (toothNumber > 30) {
                result.setLow(new ScanInit().setRequired(true));
            }
            if (toothNumber < 30) {
                result.setUp(new ScanInit().setRequired(true));
            }
            if (Objects.isNull(tooth.getRepairType())) continue;
            long styleType = tooth.getRepairType();
            if (toothNumber > 30) {
                result.setLow(new ScanInit().setRequired(true));
                if (styleType == StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code
                        || styleType == StyleTypeEnum.TOOTH_WAX_BRIDGE_TYPE.code)
                    result.setLowWaxStyle(new ScanInit().setRequired(true));
                if (styleType == StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code || styleType == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code) {
                    result.setLowAbutment(new ScanInit().setRequired(true));
                }
            }

            if (toothNumber < 30) {
                result.setUp(new ScanInit().setRequired(true));
                if (styleType == StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code
                        || styleType == StyleTypeEnum.TOOTH_WAX_BRIDGE_TYPE.code)
                    result.setUpWaxStyle(new ScanInit().setRequired(true));
                if (styleType == StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code || styleType == StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code) {
                    result.setUpAbutment(new ScanInit().setRequired(true));
                }
            }
        }
    }

    private File buildZipModel(Long orderId, String zipName, String size, String minioPath) {
        File zipModel = new File();
        zipModel.setOrderId(orderId);
        zipModel.setName(zipName);
        FileSoftWare fileSoftWare = SoftWareType.FILE;
        zipModel.setResource(fileSoftWare.getCode());
        zipModel.setType(fileSoftWare.DhSent.dhSentZip().code);
        zipModel.setCloudUrl("up3d-local-bucket/" + minioPath);
        zipModel.setCreateTime(DateUtil.getNowTime());
        zipModel.setSize(size);
        zipModel.setProcess(0);
        zipModel.setIsExist(true);
        zipModel.setIsExternal(false);
        return zipModel;
    }

    private void addOccDirJson(Long orderId, List<File> files, ZipOutputStream zipOut) {
        Map<String, List<OcclusalRelationship.OcclusalRelationshipDTO>> occDirJson = buildOccDirJson(orderId, files);
        try {
            addToZip("OccDir.json", new ObjectMapper().writeValueAsBytes(occDirJson), zipOut);
            log.info("OccDir.json压缩成功, orderId={}", orderId);
        } catch (JsonProcessingException e) {
            log.info("OccDir.json压缩失败, orderId={}", orderId, e);
            throw new RuntimeException(e);
        }
    }

    private Map<String, List<OcclusalRelationship.OcclusalRelationshipDTO>> buildOccDirJson(Long orderId, List<File> files) {
        List<OcclusalRelationship> occlusalRelationshipList = occlusalRelationshipRepository.listByOrderId(orderId);
        Map<Long, File> fileMap = files.stream().collect(Collectors.toMap(File::getId, e -> e));
        Map<String, List<OcclusalRelationship.OcclusalRelationshipDTO>> result = new LinkedHashMap<>();
        if (CollectionUtil.isNotEmpty(occlusalRelationshipList)) {
            for (OcclusalRelationship occlusalRelationship : occlusalRelationshipList) {
                List<OcclusalRelationship.OcclusalRelationshipDTO> occlusalList = occlusalRelationship.getOcclusalRelationshipList();
                occlusalList.forEach(o -> {
                    if (fileMap.get(o.getFileId()) != null) {
                        o.setFileName(fileMap.get(o.getFileId()).getName());
                    }
                });
                result.put(occlusalRelationship.getOcclusalRelationshipName(), occlusalRelationship.getOcclusalRelationshipList());
            }
        }
        return result;
    }

    private void addScanFileDirJson(Long orderId, ZipOutputStream zipOut) {
        Map<String, List<BigDecimal>> scanFileDirJson = buildScanFileDirJson(orderId);
        try {
            addToZip("ScanFileDir.json", new ObjectMapper().writeValueAsBytes(scanFileDirJson), zipOut);
            log.info("ScanFileDir.json压缩成功, orderId={}", orderId);
        } catch (JsonProcessingException e) {
            log.info("ScanFileDir.json压缩失败, orderId={}", orderId, e);
            throw new RuntimeException(e);
        }
    }

    private Map<String, List<BigDecimal>> buildScanFileDirJson(Long orderId) {
        ScanFileDir scanFileDir = scanFileDirRepository.getNewestByOrderId(orderId);
        Map<String, List<BigDecimal>> result = new LinkedHashMap<>();
        result.put("buccalDir", parseScanFileDirValue(Objects.isNull(scanFileDir) ? null : scanFileDir.getBuccalDir(), defaultScanFileDirValue("1", "0", "1")));
        result.put("occCenter", parseScanFileDirValue(Objects.isNull(scanFileDir) ? null : scanFileDir.getOccCenter(), defaultScanFileDirValue("0", "0", "0")));
        result.put("occDir", parseScanFileDirValue(Objects.isNull(scanFileDir) ? null : scanFileDir.getOccDir(), defaultScanFileDirValue("0", "1", "0")));
        result.put("labialDir", parseScanFileDirValue(Objects.isNull(scanFileDir) ? null : scanFileDir.getLabialDir(), defaultScanFileDirValue("0", "0", "1")));
        return result;
    }

    private List<BigDecimal> parseScanFileDirValue(String value, List<BigDecimal> defaultValue) {
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            List<BigDecimal> result = Arrays.stream(value.split(","))
                    .map(String::trim)
                    .filter(StringUtils::isNotBlank)
                    .map(BigDecimal::new)
                    .collect(Collectors.toList());
            return result.size() == 3 ? result : defaultValue;
        } catch (Exception e) {
            log.warn("parse ScanFileDir value failed, value={}", value, e);
            return defaultValue;
        }
    }

    private List<BigDecimal> defaultScanFileDirValue(String x, String y, String z) {
        return Arrays.asList(new BigDecimal(x), new BigDecimal(y), new BigDecimal(z));
    }

    private void addScanResult(List<File> files, ZipOutputStream zipOut) {
        ScanResultDto scanResultDto = buildScanResultDto(files);
        try {
            addToZip("ScanResult.json", new ObjectMapper().writeValueAsString(scanResultDto).getBytes(), zipOut);
            log.info("scanresult压缩成功");
        } catch (JsonProcessingException e) {
            log.info("scanresult压缩失败");
            throw new RuntimeException(e);
        }

    }

    private void addToZip(String fileName, byte[] fileContent, ZipOutputStream zipOut) {
        ZipEntry zipEntry = new ZipEntry(fileName);
        try {
            zipOut.putNextEntry(zipEntry);
            zipOut.write(fileContent);
            zipOut.closeEntry();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private List<PreviewableModelResp> structurePreviewableModel(Map.Entry<GroupTypeEnum, List<File>> entry, String secDirectory, String rootPath) {
        if (GroupTypeEnum.ORTH.equals(entry.getKey())) {
            return orthPreviewableModelResp(entry, secDirectory, rootPath);
        }
        return Collections.singletonList(commonPreviewableModelResp(entry, secDirectory, rootPath));
    }

    private List<PreviewableModelResp> orthPreviewableModelResp(Map.Entry<GroupTypeEnum, List<File>> entry, String secDirectory, String rootPath) {
        PreviewableModelResp previewableModelResp = commonPreviewableModelResp(entry, secDirectory, rootPath);
        List<PreviewableModelResp.ModelDto> upPreviewableGums = previewableModelResp.getModels().stream()
                .filter(model -> Objects.nonNull(model.getType()) && (model.getType().equals(ScanResultEnum.UP_MODEL_TARGET_BIT_FUSION.code) || model.getType().equals(ScanResultEnum.LOW_MODEL_TARGET_BIT_FUSION.code)))
                .collect(Collectors.toList());
        PreviewableModelResp previewableModelResps = new PreviewableModelResp();
        previewableModelResps.setGroupType(GroupTypeEnum.ORTH.code);
        previewableModelResps.setUploadStatus(2);
        previewableModelResps.setModels(upPreviewableGums);

        return Collections.singletonList(previewableModelResps);
    }

    /**
     * 处理矫正的模型 包括上颌和下颌
     *
     * @param toothMatrixList        模型列表
     * @param previewableModelResps  结果列表
     * @param entry                  分组及其文件
     * @param previewableModelResp   原始数据
     * @param matrix                 牙颌类型
     */
    private static void handleOrthoModels(List<PreviewableModelResp.ModelDto> toothMatrixList, List<PreviewableModelResp> previewableModelResps, Map.Entry<GroupTypeEnum, List<File>> entry, PreviewableModelResp previewableModelResp, ModelToothEnum matrix) {
        if (CollectionUtils.isEmpty(toothMatrixList)) {
            return;
        }
        PreviewableModelResp toothMatrixPreviewableModelResp = new PreviewableModelResp();
        previewableModelResps.add(toothMatrixPreviewableModelResp);
        //分组信息
        toothMatrixPreviewableModelResp.setGroupType(entry.getKey().code);
        toothMatrixPreviewableModelResp.setUploadStatus(previewableModelResp.getUploadStatus());
        toothMatrixPreviewableModelResp.setModels(toothMatrixList);

        //模型类型：上颌、下颌、
        toothMatrixPreviewableModelResp.setTeethType(matrix.type);
        toothMatrixPreviewableModelResp.setIsPreview(false);
        toothMatrixList.forEach(e -> e.setIsPreview(false));
    }

    @NotNull
    private PreviewableModelResp commonPreviewableModelResp(Map.Entry<GroupTypeEnum, List<File>> entry, String secDirectory, String rootPath) {
        PreviewableModelResp previewableModelResp = new PreviewableModelResp();
        previewableModelResp.setGroupType(entry.getKey().code);
        previewableModelResp.setUploadStatus(2);
        String localUrlPrefix = rootPath + "\\updentalOrder\\" + secDirectory + "\\";
        previewableModelResp.setModels(batchConvertModelDtos(entry.getValue(), localUrlPrefix, entry.getKey()));
        return previewableModelResp;
    }

    private List<PreviewableModelResp.ModelDto> batchConvertModelDtos(List<File> files, String localUrlPrefix, GroupTypeEnum groupTypeEnum) {
        if (CollectionUtils.isEmpty(files)) {
            return Collections.emptyList();
        }
        List<PreviewableModelResp.ModelDto> results = new ArrayList<>(files.size());
        Set<Long> fileIds = files.stream().map(File::getId).collect(Collectors.toSet());
        Map<Long, FileExt> fileExtMap = fileExtRepository.listByFileIds(fileIds).stream().collect(Collectors.toMap(FileExt::getFileId, e -> e));
        for (File file : files) {
            PreviewableModelResp.ModelDto modelDto = new PreviewableModelResp.ModelDto();
            Optional<FileExt> fileExtOptional = Optional.ofNullable(fileExtMap.get(file.getId()));

            //转换完的被删除
            if (fileExtOptional.map(FileExt::getScanAfterConversion).map(e -> e.equals(1)).orElse(false)) {
                continue;
            }

            results.add(modelDto);
            modelDto.setId(file.getId());
            modelDto.setName(file.getType() != null && file.getType().equals(Integer.valueOf(ScanResultEnum.NC.code)) ? fileExtOptional.map(FileExt::getNcFileName).map(BaseAbstractCncEquipment::removeRandom).orElse(file.getName()) : file.getName());
            modelDto.setType(file.getType());
            modelDto.setResource(file.getResource());
            modelDto.setCloudUrl(file.getCloudUrl());
            modelDto.setCreateTime(file.getCreateTime());
            modelDto.setSize(file.getSize());
            modelDto.setIni(fileExtOptional.map(FileExt::getIni).filter(e -> StringUtils.isNotBlank(e.getCloudUrl())).map(e -> {
                Ini ini = BeanCopierUtil.copy(e, Ini.class);
                ini.setCloudUrl(fileOpreation.httpsPathSplicing(ini.getCloudUrl()));
                return ini;
            }).orElseGet(() -> {
                if (file.getName().contains("margin")) {
                    return null;
                }
                Optional<File> fileOptional = files.stream().filter(t -> {
                    // e.g. name.usmg -> name_Abutment.usmg
                    String[] split = file.getName().split("\\.");
                    return t.getName().equals(split[0] + "_Abutment." + split[1]);
                }).findFirst();
                if (fileOptional.isPresent()) {
                    Ini ini = fileExtMap.get(fileOptional.get().getId()).getIni();
                    ini.setCloudUrl(fileOpreation.httpsPathSplicing(ini.getCloudUrl()));
                    return ini;
                }
                return null;
            }));
            modelDto.setExtensionFile(fileExtOptional.map(FileExt::getExtension).filter(e -> StringUtils.isNotBlank(e.getCloudUrl())).map(e -> {
                BaseFileDto extension = BeanCopierUtil.copy(e, BaseFileDto.class);
                extension.setCloudUrl(fileOpreation.httpsPathSplicing(extension.getCloudUrl()));
                return extension;
            }).orElse(null));
            modelDto.setStep(fileExtOptional.map(FileExt::getStep).orElse(null));
            modelDto.setCloudUrl(minIoService.httpsPathSplicing(modelDto.getCloudUrl()));
            String localName = getSoftWareByCodeV2(file.getResource(), file.getType()).getLocalName();
            if (SoftWareType.INTRAORAL_ORDER.getCode().equals(file.getResource())) {
                localName += "\\UP_SourceFile";
            }
            if (SoftWareType.MARGIN_LINE.getCode().equals(file.getResource())) {
                localName += "\\UP_OutputFile";
            }
            modelDto.setLocalUrl(localUrlPrefix + localName + "\\" + file.getName());
            if (modelDto.getResource().equals(SoftWareType.INTRAORAL_ORDER.getCode()) && !modelDto.getCloudUrl().endsWith("usmg")) {
                modelDto.setLocalUrl(localUrlPrefix + localName + "\\" + FileUtil.getFileNameByPath(modelDto.getCloudUrl()));
                modelDto.setName(FileUtil.getFileNameByPath(modelDto.getCloudUrl()));
            }

            //获取当前的左右颌、下颌、
            modelDto.setPicName(groupHandlePicName(groupTypeEnum, file));
            modelDto.setExtension(Optional.ofNullable(modelDto.getCloudUrl()).map(e -> e.substring(e.lastIndexOf(".") + 1)).orElse(null));
            modelDto.setOuterStartIndex(fileExtOptional.map(FileExt::getOuterStartIndex).orElse(null));
        }
        return results;
    }

}
