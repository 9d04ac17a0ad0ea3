package com.prinono.updentalpro.service.impl;

import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.enums.CamStyleTypeEnum;
import com.prinono.updentalpro.enums.GenreEnum;
import com.prinono.updentalpro.enums.OrderStatusEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.AppModelDto;
import com.prinono.updentalpro.pojo.dto.BaseFileDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.ExportPathReq;
import com.prinono.updentalpro.pojo.request.ReprocessingReq;
import com.prinono.updentalpro.pojo.request.SaveNestOrderReq;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.pojo.response.ExportPathResp;
import com.prinono.updentalpro.pojo.response.PatientInfo;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.util.DateUtil;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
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
    private ToothRepository toothRepository;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

    private Integer converType(Integer type) {
        if (type.equals(ScanResultEnum.PRE_UP_MODEL.code)) {
            return ScanResultEnum.PRE_UP_MODEL_PIC.code;
        } else if (type.equals(ScanResultEnum.PRE_LOW_MODEL.code)) {
            return ScanResultEnum.PRE_LOW_MODEL_PIC.code;
        } else if (type.equals(ScanResultEnum.UP_MODEL.code)) {
            return ScanResultEnum.UP_MODEL_PIC.code;
        } else if (type.equals(ScanResultEnum.LOW_MODEL.code)) {
            return ScanResultEnum.LOW_MODEL_PIC.code;
        } else if (type.equals(ScanResultEnum.UP_MARK.code)) {
            return ScanResultEnum.UP_MARK_PIC.code;
        } else if (type.equals(ScanResultEnum.LOW_MARK.code)) {
            return ScanResultEnum.LOW_MARK_PIC.code;
        } else {
            return type;
        }
    }

    private String getSecDirectory(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_NOT_EXIST);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeDate = sdf.format(new Date(order.getCreateTime() * 1000));
        Patient patient = patientRepository.getById(order.getPatientId());
        String patientName = Objects.isNull(patient.getName()) ? "unknownPatient" : patient.getName();
        return "pri_" + patientName + "_" + timeDate;
    }


    @Override
    public ExportPathResp getExportPath(ExportPathReq exportPathReq) {
        Order order = orderRepository.getById(exportPathReq.getOrderId());
        ExportPathResp exportPathResp = new ExportPathResp();
        List<File> files = fileRepository.listByOrderIdAndTypes(exportPathReq.getOrderId(), Arrays.asList(new Integer[]{ScanResultEnum.XYZ.code, ScanResultEnum.MARGIN_LINE.code}));
        String secDirectory = this.getSecDirectory(exportPathReq.getOrderId());
        String localUrlPrefix = exportPathReq.getRootPath() + "\\updentalOrder\\" + secDirectory + "\\";
        if (order.getIntraoralCpuId() != null && !order.getIntraoralCpuId().equals("")) {
            exportPathResp.setExportPath(localUrlPrefix + SoftWareType.INTRAORAL_ORDER.getLocalName() + "\\UP_SourceFile");
        } else {
            exportPathResp.setExportPath(localUrlPrefix + SoftWareType.SCANNER.getLocalName() + "\\UP_SourceFile");
        }
        if (files != null && files.size() > 0) {
            List<AppModelDto> models = new ArrayList<>();
            for (File file : files) {
                AppModelDto appModelDto = new AppModelDto();
                appModelDto.setId(file.getId());
                appModelDto.setResource(file.getResource());
                appModelDto.setType(file.getType());
                appModelDto.setName(file.getName());
                appModelDto.setLocalUrl(exportPathResp.getExportPath() + "\\" + file.getName());
                appModelDto.setCloudUrl(file.getCloudUrl());
                models.add(appModelDto);
            }
            exportPathResp.setModel(models);
        }
        return exportPathResp;
    }

    @Override
    public PatientInfo getPatientByOrderId(Long orderId) {
        Order order = orderRepository.getById(orderId);
        PatientInfo result = new PatientInfo();
        result.setPatientName(order.getPatientName());
        result.setCreatedTime(order.getCreateTime());
        return result;
    }

    @Override
    public Long saveNestOrderByToothNumbers(ReprocessingReq reprocessingReq) {
        List<SaveNestOrderReq.Stl> stlList = buildSaveNestOrderStlList(reprocessingReq);
        if (CollectionUtils.isEmpty(stlList)) {
            return null;
        }

        SaveNestOrderReq saveNestOrderReq = new SaveNestOrderReq();
        saveNestOrderReq.setStlList(stlList);
        return saveNestOrder(saveNestOrderReq);
    }

    private List<SaveNestOrderReq.Stl> buildSaveNestOrderStlList(ReprocessingReq reprocessingReq) {
        if (Objects.isNull(reprocessingReq) || Objects.isNull(reprocessingReq.getOrderId())) {
            return Collections.emptyList();
        }
        //如果前端没有传递牙号，则通过传递的模型id进行查询牙齿数据
        if (CollectionUtils.isEmpty(reprocessingReq.getToothNumbers())){
            return buildSaveNestOrderStlListByModelIds(reprocessingReq);
        }

        // 前端传递的是用户选择的牙号，后续所有筛选都只保留这些牙号对应的数据。
        Map<String, Integer> toothNumberIndexMap = new HashMap<>();
        for (int i = 0; i < reprocessingReq.getToothNumbers().size(); i++) {
            String toothNumber = reprocessingReq.getToothNumbers().get(i);
            if (StringUtils.isNotBlank(toothNumber)) {
                toothNumberIndexMap.putIfAbsent(toothNumber.trim(), i);
            }
        }
        if (CollectionUtils.isEmpty(toothNumberIndexMap)) {
            return Collections.emptyList();
        }

        List<Tooth> toothList = toothRepository.listByOrderId(reprocessingReq.getOrderId()).stream()
                .filter(tooth -> matchToothNumber(tooth.getNumber(), toothNumberIndexMap.keySet()))
                // 按用户选牙顺序输出。
                .sorted(Comparator.comparingInt(tooth -> getSelectedToothNumberIndex(tooth.getNumber(), toothNumberIndexMap)))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(toothList)) {
            return Collections.emptyList();
        }

        // 设计模型可能挂在 file_ext.tooth_id 或 tooth.model_id 上，这里统一收集后反查 file。
        Set<Long> toothIds = toothList.stream()
                .map(Tooth::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        List<FileExt> fileExtByToothList = CollectionUtils.isEmpty(toothIds)
                ? Collections.emptyList()
                : fileExtRepository.lambdaQuery().in(FileExt::getToothId, toothIds).list();
        Map<Long, FileExt> fileExtByToothIdMap = fileExtByToothList.stream()
                .filter(fileExt -> Objects.nonNull(fileExt.getToothId()))
                .collect(Collectors.toMap(
                        FileExt::getToothId,
                        fileExt -> fileExt,
                        (oldValue, newValue) -> newValue
                ));
        Set<Long> fileIds = toothList.stream()
                .map(Tooth::getModelId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        fileIds.addAll(fileExtByToothList.stream()
                .map(FileExt::getFileId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet()));
        if (CollectionUtils.isEmpty(fileIds)) {
            return Collections.emptyList();
        }

        Map<Long, File> fileMap = fileRepository.listByIds(fileIds).stream()
                .filter(file -> Objects.equals(file.getType(), ScanResultEnum.DESIGN_MODEL.code))
                .collect(Collectors.toMap(
                        File::getId,
                        file -> file,
                        (oldValue, newValue) -> newValue
                ));
        if (CollectionUtils.isEmpty(fileMap)) {
            return Collections.emptyList();
        }
        Map<Long, FileExt> fileExtMap = fileExtRepository.mapByFileIds(fileMap.keySet());
        List<SaveNestOrderReq.Stl> stlList = new ArrayList<>();
        for (Tooth tooth : toothList) {
            Long fileId = tooth.getModelId();
            FileExt fileExt = Objects.nonNull(fileId) ? fileExtMap.get(fileId) : null;
            if (Objects.isNull(fileExt)) {
                fileExt = fileExtByToothIdMap.get(tooth.getId());
                fileId = Objects.isNull(fileExt) ? fileId : fileExt.getFileId();
            }
            File file = Objects.isNull(fileId) ? null : fileMap.get(fileId);
            if (Objects.isNull(file) || Objects.isNull(fileExt)) {
                continue;
            }

            stlList.add(buildSaveNestOrderStl(file, tooth, fileExt));
        }
        return stlList;
    }

    private List<SaveNestOrderReq.Stl> buildSaveNestOrderStlListByModelIds(ReprocessingReq reprocessingReq) {
        if (CollectionUtils.isEmpty(reprocessingReq.getModelIds())) {
            return Collections.emptyList();
        }
        List<Long> modelIds = reprocessingReq.getModelIds().stream()
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(modelIds)) {
            return Collections.emptyList();
        }

        // 前端显式传 modelIds 时，以调用方选择的数据为准，没有对应牙齿的模型也会输出。
        Map<Long, Integer> modelIdIndexMap = new HashMap<>();
        for (int i = 0; i < modelIds.size(); i++) {
            modelIdIndexMap.putIfAbsent(modelIds.get(i), i);
        }

        List<Tooth> toothList = toothRepository.listByModelIds(modelIds);
        Map<Long, Tooth> toothMap = toothList.stream()
                .collect(Collectors.toMap(
                        Tooth::getModelId,
                        tooth -> tooth,
                        (oldValue, newValue) -> newValue
                ));
        Map<Long, File> fileMap = fileRepository.listByIds(modelIds).stream()
                .filter(file -> reprocessingReq.getOrderId().equals(file.getOrderId()))
                .collect(Collectors.toMap(
                        File::getId,
                        file -> file,
                        (oldValue, newValue) -> newValue
                ));
        if (CollectionUtils.isEmpty(fileMap)) {
            return Collections.emptyList();
        }
        Map<Long, FileExt> fileExtMap = fileExtRepository.mapByFileIds(fileMap.keySet());
        List<SaveNestOrderReq.Stl> stlList = new ArrayList<>();
        modelIds.stream()
                .filter(fileMap::containsKey)
                .sorted(Comparator.comparingInt(modelId -> modelIdIndexMap.getOrDefault(modelId, Integer.MAX_VALUE)))
                .forEach(modelId -> {
                    File file = fileMap.get(modelId);
                    FileExt fileExt = fileExtMap.get(modelId);
                    Tooth tooth = toothMap.get(modelId);
                    if (Objects.nonNull(file) && Objects.nonNull(fileExt)) {
                        if (Objects.nonNull(tooth)) {
                            stlList.add(buildSaveNestOrderStl(file, tooth, fileExt));
                        } else {
                            stlList.add(buildSaveNestOrderStl(file, fileExt));
                        }
                    }
                });
        return stlList;
    }

    private boolean matchToothNumber(String toothNumber, Set<String> selectedToothNumbers) {
        if (StringUtils.isBlank(toothNumber)) {
            return false;
        }
        return Arrays.stream(toothNumber.split(","))
                .map(String::trim)
                .anyMatch(selectedToothNumbers::contains);
    }

    private int getSelectedToothNumberIndex(String toothNumber, Map<String, Integer> toothNumberIndexMap) {
        if (StringUtils.isBlank(toothNumber)) {
            return Integer.MAX_VALUE;
        }
        return Arrays.stream(toothNumber.split(","))
                .map(String::trim)
                .map(toothNumberIndexMap::get)
                .filter(Objects::nonNull)
                .min(Integer::compareTo)
                .orElse(Integer.MAX_VALUE);
    }

    private SaveNestOrderReq.Stl buildSaveNestOrderStl(File file, Tooth tooth, FileExt fileExt) {
        SaveNestOrderReq.Stl stl = new SaveNestOrderReq.Stl();
        stl.setName(file.getName());
        stl.setSize(parseFileSize(file.getSize()));
        stl.setCloudUrl(file.getCloudUrl());
        stl.setLocalUrl(file.getLocalUrl());
        stl.setRepairType(tooth.getRepairType());
        if (Objects.nonNull(tooth.getRepairType())) {
            stl.setCamRepairType(CamStyleTypeEnum.converCamStyleType(tooth.getRepairType()).code);
        }
        stl.setBrandId(tooth.getBrandId());
        stl.setMaterialId(tooth.getMaterialId());
        stl.setColorId(tooth.getColorId());
        stl.setHeight(fileExt.getHeight());
        stl.setLength(fileExt.getLength());
        stl.setWidth(fileExt.getWidth());
        stl.setHeightSpecification(fileExt.getHeightSpecification());
        stl.setLengthSpecification(fileExt.getLengthSpecification());
        stl.setWidthSpecification(fileExt.getWidthSpecification());
        stl.setDesignModelArea(fileExt.getDesignModelArea());
        stl.setDesignModelPerimeter(fileExt.getDesignModelPerimeter());
        stl.setImage(fileExt.getImg());
        stl.setExtensionPath(Optional.ofNullable(fileExt.getExtension())
                .map(BaseFileDto::getCloudUrl)
                .map(fileOpreation::httpsPathSplicing)
                .orElse(null));
        return stl;
    }

    private SaveNestOrderReq.Stl buildSaveNestOrderStl(File file, FileExt fileExt) {
        SaveNestOrderReq.Stl stl = new SaveNestOrderReq.Stl();
        stl.setName(file.getName());
        stl.setSize(parseFileSize(file.getSize()));
        stl.setCloudUrl(file.getCloudUrl());
        stl.setLocalUrl(file.getLocalUrl());
        stl.setCamRepairType(0);
        stl.setHeight(fileExt.getHeight());
        stl.setLength(fileExt.getLength());
        stl.setWidth(fileExt.getWidth());
        stl.setHeightSpecification(fileExt.getHeightSpecification());
        stl.setLengthSpecification(fileExt.getLengthSpecification());
        stl.setWidthSpecification(fileExt.getWidthSpecification());
        stl.setDesignModelArea(fileExt.getDesignModelArea());
        stl.setDesignModelPerimeter(fileExt.getDesignModelPerimeter());
        stl.setImage(fileExt.getImg());
        stl.setExtensionPath(Optional.ofNullable(fileExt.getExtension())
                .map(BaseFileDto::getCloudUrl)
                .map(fileOpreation::httpsPathSplicing)
                .orElse(null));
        return stl;
    }

    private Integer parseFileSize(String size) {
        if (StringUtils.isBlank(size)) {
            return null;
        }
        try {
            return new BigDecimal(size).intValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }


    @Override
    public Long saveNestOrder(SaveNestOrderReq saveNestOrderReq) {

        Patient patient = new Patient();
        if (Objects.nonNull(saveNestOrderReq.getOrderId())) {
            Order order = orderRepository.getById(saveNestOrderReq.getOrderId());
            patient.setId(order.getPatientId());
        }
        int unknowPatientNumberMax = patientRepository.getUnknowPatientNumberMax();
        if ("zh-cn".equals(httpServletRequest.getHeader("Accept-Language"))) {
            patient.setName("未知患者" + unknowPatientNumberMax);
        } else {
            patient.setName("unknownPatient" + unknowPatientNumberMax);
        }

        patient.setUnknownPatientNumber(unknowPatientNumberMax);
        patient.setIsExist(true);
        patient.setModifyTime(DateUtil.getNowTime());
        patient.setCreateTime(DateUtil.getNowTime());
        patient.setLastOrderTime(DateUtil.getNowTime());
        patientRepository.saveOrUpdate(patient);
        Order order = new Order();
        if (Objects.isNull(saveNestOrderReq.getOrderId())) {
            order.setType(OrderTypeEnum.Nest.code);
            order.setStatus(OrderStatusEnum.WAIT_PROCESSING.code);
            order.setIfGenre(GenreEnum.FDI.code);
            order.setStartVersion(0);
            order.setExpatriateFlag(false);
            order.setSendFactoryFlag(false);
            order.setIsExist(true);
            order.setModifyTime(DateUtil.getNowTime());
            order.setCreateTime(DateUtil.getNowTime());
            order.setHasChanged(false);
            order.setPatientId(patient.getId());
            order.setPatientName(patient.getName());
            order.setMidicalNumber(patient.getMedicalNumber());
            order.setBackupStatus(1);
        } else {
            order = orderRepository.getById(saveNestOrderReq.getOrderId());
        }

        orderRepository.saveOrUpdate(order);

        deleteOldFilesAndTooth(saveNestOrderReq, order);

        for (int i = 0; i < saveNestOrderReq.getStlList().size(); i++) {
            SaveNestOrderReq.Stl stl = saveNestOrderReq.getStlList().get(i);
            File file = new File();
            file.setId(stl.getId());
            file.setOrderId(order.getId());
            file.setOssPath(stl.getCloudUrl());
            file.setName(stl.getName());
            file.setResource(SoftWareType.FILE.getCode());
            file.setType(ScanResultEnum.DESIGN_MODEL.code);
            file.setLocalUrl(stl.getLocalUrl());
            file.setCloudUrl(stl.getCloudUrl());
            file.setCreateTime(DateUtil.getNowTime());
            file.setSize(String.valueOf(stl.getSize()));
            file.setProcess(ProcessEnum.for_cam.code);
            file.setIsExist(true);
            file.setIsExternal(true);

            fileRepository.saveOrUpdate(file);

            Tooth tooth = new Tooth();
            Tooth oldTooth = toothRepository.oneByCondition(new SerachToothDto().setOrderId(order.getId()).setModelId(file.getId()));
            if (oldTooth != null) {
                tooth.setId(oldTooth.getId());
            }
            tooth.setOrderId(order.getId());
            tooth.setModelId(file.getId());
            tooth.setBrandId(stl.getBrandId());
            tooth.setMaterialId(stl.getMaterialId());
            tooth.setColorId(stl.getColorId());
            tooth.setNumber(String.valueOf(100 + i));
            tooth.setRepairType(CamStyleTypeEnum.converCadStyleType(stl.getCamRepairType()));
            tooth.setStatus(ToothStatusEnum.WAIT_NEST.orderStatus);
            tooth.setIsExist(true);
            tooth.setIsExternal(false);
            toothRepository.saveOrUpdate(tooth);

            FileExt fileExt = new FileExt();
            FileExt oldFileExt = fileExtRepository.getOneByFileId(file.getId());
            if (oldFileExt != null) {
                fileExt.setId(oldFileExt.getId());
            }
            fileExt.setFileId(file.getId());
            fileExt.setToothId(tooth.getId());
            fileExt.setHeight(stl.getHeight());
            fileExt.setLength(stl.getLength());
            fileExt.setWidth(stl.getWidth());
            fileExt.setHeightSpecification(stl.getHeightSpecification());
            fileExt.setLengthSpecification(stl.getLengthSpecification());
            fileExt.setWidthSpecification(stl.getWidthSpecification());
            fileExt.setDesignModelArea(stl.getDesignModelArea());
            fileExt.setDesignModelPerimeter(stl.getDesignModelPerimeter());
            fileExt.setImg(stl.getImage());
            if (StringUtils.isNotBlank(stl.getExtensionPath())) {
                BaseFileDto extension = new BaseFileDto();
                extension.setCloudUrl(fileOpreation.httpPathSubString(stl.getExtensionPath()));
                fileExt.setExtension(extension);
            }
            fileExtRepository.saveOrUpdate(fileExt);
        }
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq().setOrderId(order.getId()).setCreatTime(DateUtil.getNowTime()));
        return order.getId();
    }
}
