package com.prinono.updentalpro.service.impl;
import com.prinono.chair.saas.uplink.cncServer.utils.DateUtils;
import com.prinono.updentalpro.enums.GroupTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.frame.queue.ModelUploadOssQueue;
import com.prinono.updentalpro.pojo.dto.http.TransferModelDto;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.UploadOssStreamQueue;
import com.prinono.updentalpro.pojo.response.LocalNetOrderResp;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OrderService;
import com.prinono.updentalpro.util.PathUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class FileServiceImpl implements FileService {

    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private FileExtRepository fileExtRepository;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private OrderService orderService;


    private GroupTypeEnum groupFile(File file) {
        if (file.getResource().equals(SoftWareType.DESIGNER.getCode()) || (file.getResource().equals(SoftWareType.FILE.getCode()) && SoftWareType.FILE.CAD.values().contains(ScanResultEnum.getByCode(file.getType())))) {
            if (file.getIsExternal())
                return GroupTypeEnum.EXT;
            return GroupTypeEnum.DESIGN;
        }

        if (file.getResource().equals(SoftWareType.CADCAM.getCode())) {
            if (SoftWareType.CADCAM.CAD.values().contains(ScanResultEnum.getByCode(file.getType())))
                return GroupTypeEnum.DESIGN;
            if (SoftWareType.CADCAM.NC.values().contains(ScanResultEnum.getByCode(file.getType())))
                return GroupTypeEnum.NC;
        }

        if (file.getResource().equals(SoftWareType.MODEL_REPAIR.getCode()))
            return GroupTypeEnum.ME;

        if (file.getResource().equals(SoftWareType.UP3D_ORTHO_SIMULATOR.getCode()))
            return GroupTypeEnum.ORTH;

        if (file.getResource().equals(SoftWareType.MODEL_EDITOR.getCode()))
            return GroupTypeEnum.DS;
        if (file.getResource().equals(SoftWareType.CROWN_GENERATOR.getCode()))
            return GroupTypeEnum.DESIGN;
        if (file.getResource().equals(SoftWareType.UP3D_GRINDGUARD.getCode()))
            return GroupTypeEnum.GRIND;

        if (file.getResource().equals(SoftWareType.UP_CAM.getCode())
                || (file.getResource().equals(SoftWareType.FILE.getCode())
                && SoftWareType.FILE.NC.values().stream().map(e -> e.code).anyMatch(e -> e.equals(file.getType()))))
            return GroupTypeEnum.NC;

        if (file.getResource().equals(SoftWareType.SCANNER.getCode())
                || ((file.getResource().equals(SoftWareType.FILE.getCode()) || file.getResource().equals(SoftWareType.EXO_CAD.getCode()))
                && SoftWareType.FILE.SCAN.values().stream().map(e -> e.code).anyMatch(e -> e.equals(file.getType()))))
            return GroupTypeEnum.SCAN;

        if (file.getResource().equals(SoftWareType.INTRAORAL_ORDER.getCode())) {
            if (file.getType().equals(ScanResultEnum.MARGIN_LINE.code))
                return GroupTypeEnum.UNKNOWN;
            return GroupTypeEnum.SCAN;
        }

        if (file.getResource().equals(SoftWareType.AI_CROWN.getCode())) {
            return GroupTypeEnum.DESIGN;
        }

        if (file.getResource().equals(SoftWareType.EXO_CAD.getCode())) {
            return GroupTypeEnum.DESIGN;
        }

        if (file.getResource().equals(SoftWareType.DS_FILE.getCode())) {
            return GroupTypeEnum.DS_FILE;
        }

        if (file.getResource().equals(SoftWareType.DentureCAD.getCode())) {
            return GroupTypeEnum.DENTURE_CAD;
        }

        if (file.getResource().equals(SoftWareType.GingivalDrainage.getCode())) {
            return GroupTypeEnum.GingivalDrainage;
        }

        if (file.getResource().equals(SoftWareType.DepressedGums.getCode())) {
            return GroupTypeEnum.DepressedGums;
        }

        return GroupTypeEnum.UNKNOWN;
    }

    // 判断实际是否可以预览
    private void handleIsPreview(List<PreviewableModelResp> modelinfoList, Long orderId) {
        if (CollectionUtils.isEmpty(modelinfoList)) {
            return;
        }

        Integer type = orderRepository.getById(orderId).getType();
        modelinfoList.forEach(e -> {
            if (e.getGroupType().equals(GroupTypeEnum.DESIGN.code) || e.getGroupType().equals(GroupTypeEnum.SCAN.code)) {
                e.setIsPreview(true);
            }

            if (e.getModels().stream().allMatch(t -> null != t.getType() && t.getType().equals(ScanResultEnum.MARGIN_LINE.code))) {
                e.setIsPreview(true);
            }

            if (type.equals(OrderTypeEnum.FullMouth.code)) {
                if (e.getGroupType().equals(GroupTypeEnum.SCAN.code)) {
                    e.setIsPreview(false);
                }
            }
        });

        boolean dentureGroup = modelinfoList.stream().anyMatch(e -> e.getGroupType().equals(GroupTypeEnum.DENTURE_CAD.code));
        for (PreviewableModelResp normalModelResp : modelinfoList) {
            List<PreviewableModelResp.ModelDto> modelList;
            if (CollectionUtils.isEmpty(modelList = normalModelResp.getModels())) {
                continue;
            }
            modelList.stream().filter(e -> null != e.getType() && !e.getType().equals(ScanResultEnum.OCCLUSAL.code)).forEach(e -> {
                e.setIsPreview(true);
                if (type.equals(OrderTypeEnum.FullMouth.code) && dentureGroup) {
                    if (normalModelResp.getGroupType().equals(GroupTypeEnum.SCAN.code)) {
                        e.setIsPreview(false);
                    }
                }
            });
        }
    }

    /**
     * 拿到二级目录（该目录由 患者名 和 订单创建时间 组成）
     */
    private String getSecDirectory(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (ObjectUtils.isEmpty(order)) {
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_NOT_EXIST);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeDate = sdf.format(new Date(order.getCreateTime() * 1000L));

        Patient patient = patientRepository.getById(order.getPatientId());

        String patientName = (Objects.isNull(patient.getName())) ? "unknownPatient" : patient.getName();

        return "pri" + "_" + patientName + "_" + timeDate;
    }

    /**
     * 处理对应分组的图片命名
     */
    private String groupHandlePicName(GroupTypeEnum groupTypeEnum, File file) {
        if (GroupTypeEnum.DESIGN.equals(groupTypeEnum)) {
            return "milky-white";
        } else if (GroupTypeEnum.UP_CAD.equals(groupTypeEnum)) {
            return "milky-white";
        } else if (GroupTypeEnum.CROWN.equals(groupTypeEnum)) {
            return "milky-white";
        } else if (GroupTypeEnum.ORTH.equals(groupTypeEnum)) {
            if (file.getType().equals(ScanResultEnum.UP_GUMS_STEP.code) || file.getType().equals(ScanResultEnum.LOW_GUMS_STEP.code)) {
                return "red";
            }
            return "white";
        } else if (GroupTypeEnum.EXT.equals(groupTypeEnum)) {
            return "milky-white";
        }

        // 上下颌首模，使用金属色
        if (null != file.getType() && (file.getType().equals(ScanResultEnum.UP_MARK.code) || file.getType().equals(ScanResultEnum.LOW_MARK.code))) {
            return "metal";
        }

        if (null != file.getResource() && file.getResource().equals(SoftWareType.DS_FILE.getCode())) {
            return "yellow";
        }
        return "";
    }

    // 需要预览的文件类型
    private List<Integer> needPreviewFileTypes() {
        return Arrays.asList(ScanResultEnum.UP_MODEL.code, ScanResultEnum.UP_MARK.code,
                ScanResultEnum.LOW_MODEL.code, ScanResultEnum.LOW_MARK.code, ScanResultEnum.LOW_WAX.code,
                ScanResultEnum.UP_WAX.code, ScanResultEnum.UP_GRIND_GUARD.code, ScanResultEnum.LOW_GRIND_GUARD.code,
                ScanResultEnum.THREE_D.code, ScanResultEnum.DESIGN_MODEL.code, ScanResultEnum.DESIGN_INI.code,
                ScanResultEnum.OCCLUSAL.code, ScanResultEnum.PRE_UP_MODEL.code, ScanResultEnum.PRE_LOW_MODEL.code,
                ScanResultEnum.UP_GINGIVA.code, ScanResultEnum.LOW_GINGIVA.code, ScanResultEnum.TOOTH_MATRIX.code,
                ScanResultEnum.UP_TOOTH_MODEL.code, ScanResultEnum.LOW_TOOTH_MODEL.code,
                ScanResultEnum.UP_MODEL_STEP.code, ScanResultEnum.LOW_MODEL_STEP.code, ScanResultEnum.UP_GUMS_STEP.code,
                ScanResultEnum.LOW_GUMS_STEP.code, ScanResultEnum.MARGIN_LINE.code,
                ScanResultEnum.LOW_MODEL_TARGET_BIT_FUSION.code, ScanResultEnum.UP_MODEL_TARGET_BIT_FUSION.code,
                ScanResultEnum.UP_BASE.code, ScanResultEnum.LOW_BASE.code, ScanResultEnum.WAX_EMBANKMENT.code,
                ScanResultEnum.UP_BRACKET.code, ScanResultEnum.DOWN_BRACKET.code, ScanResultEnum.UP_REFERENCE.code,
                ScanResultEnum.DOWN_REFERENCE.code, ScanResultEnum.one_piece_maxillary_dental_arch.code,
                ScanResultEnum.one_piece_mandibular_dental_arch.code, ScanResultEnum.split_type_maxillary_gingiva.code,
                ScanResultEnum.split_type_mandibular_gingiva.code, ScanResultEnum.split_type_single_tooth.code,
                ScanResultEnum.split_type_maxillary_teeth_fusion_model.code,
                ScanResultEnum.split_type_mandibular_teeth_fusion_model.code,
                ScanResultEnum.split_type_maxillary_segmented_teeth_fusion_model.code,
                ScanResultEnum.split_type_mandibular_segmented_teeth_fusion_model.code,
                ScanResultEnum.mounting_guide_up_up.code, ScanResultEnum.mounting_guide_up_low.code,
                ScanResultEnum.mounting_guide_low_up.code, ScanResultEnum.mounting_guide_low_low.code,
                ScanResultEnum.tooth_guide_up.code, ScanResultEnum.tooth_guide_low.code,
                ScanResultEnum.root_resection_guide_up.code, ScanResultEnum.root_resection_guide_low.code,
                ScanResultEnum.trial_wear_model.code, ScanResultEnum.STANDARD_SCANNING_ROD_UP.code,
                ScanResultEnum.STANDARD_SCANNING_ROD_low.code);
    }


    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private ModelUploadOssQueue modelUploadOssQueue;

    /**
     * 上传到远端
     */
    @Override
    public void transferModelToRemote(List<File> models) {
        if (CollectionUtils.isEmpty(models)) {
            return;
        }

        // 1.过滤出有类型且尚未上传到远端的模型
        models = models.stream().filter(e -> !ObjectUtils.isEmpty(e.getType()) && ObjectUtils.isEmpty(e.getPublicModelId())).collect(Collectors.toList());

        // 2.查出模型对应的 FileExt
        List<Long> modelIds = models.stream().map(File::getId).filter(Objects::nonNull).collect(Collectors.toList());
        Map<Long, FileExt> fileExtMap = fileExtRepository.listByFileIds(modelIds).stream().collect(Collectors.toMap(FileExt::getFileId, e -> e));

        // 3. 获取所有的订单
        Set<Long> orderIds = models.stream().map(File::getOrderId).filter(Objects::nonNull).collect(Collectors.toSet());
        for (Long orderId : orderIds) {
            // 4.获取销售订单未存在时进行插入销售订单
            Order order = orderRepository.getById(orderId);
            if (Objects.isNull(order.getPublicOrderId())) {
                LocalNetOrderResp localNetOrderResp = httpRemoteUrlService.saveChairOrder(orderService.buildAddChairOrder(order), TokenContextHolder.getToken());
                order.setPublicOrderId(localNetOrderResp.getChairOrderId());
                orderService.updatePublicToothId(localNetOrderResp);
                orderRepository.updateById(order);
            }
        }


        // 5.获取更新过后的订单数据
        Map<Long, Order> orderChairMap = orderRepository.getByIds(orderIds).stream().collect(Collectors.toMap(Order::getId, e -> e));

        // 6.判断哪些是压缩包模型
        List<File> zipModels = models.stream().filter(e -> isZipModel(e.getType())).collect(Collectors.toList());

        // 7.调用接口上传压缩包模型
        if (!CollectionUtils.isEmpty(zipModels)) {
            List<TransferModelDto> transferModelDtos = modelsConvertTransferModelDto(zipModels, fileExtMap);
            transferModelDtos.forEach(e -> e.setCpuId(orderChairMap.get(e.getTradeId()).getIntraoralCpuId()));
            transferModelDtos.forEach(e -> e.setOssPath(PathUtil.getUploadOssPath(e.getTradeId(), e.getId(), e.getName(), e.getGmtCreate()))
                    .setTradeId(orderChairMap.get(e.getTradeId()).getPublicOrderId())
                    .setType(convertPublicZipType(e.getType(), e.getSoftWareType()))
            );

            // 返回为 模型id 到远端模型id 的映射
            Map<String, Integer> transferForZipModels = httpRemoteUrlService.transferForZipModels(transferModelDtos);

            // 8 根据 传过去的多个压缩包返回id 设置到对应的压缩包对象中
            zipModels.forEach(zipModel -> {
                zipModel.setPublicModelId(transferForZipModels.get(String.valueOf(zipModel.getId())).longValue());
            });

            // 9.修改 完压缩包远端返回 id 后批量更新
            fileRepository.updateBatchByIds(zipModels);
        }

        // 10 去除压缩包模型，只留下其它模型
        models.removeAll(zipModels);

        // 11.调用公有云上传
        if (!CollectionUtils.isEmpty(models)) {
            List<TransferModelDto> transferModelDtos = modelsConvertTransferModelDto(models, fileExtMap);
            transferModelDtos.stream().filter(e -> !ObjectUtils.isEmpty(e.getIni())).forEach(e -> e.getIni().setOssLanlPath(PathUtil.getUploadOssPath(e.getTradeId(), e.getId(), e.getIni().getIniName(), e.getGmtCreate())));
            transferModelDtos.forEach(e -> e.setOssPath(PathUtil.getUploadOssPath(e.getTradeId(), e.getId(), e.getName(), e.getGmtCreate())).setTradeId(orderChairMap.get(e.getTradeId()).getPublicOrderId()));

            Map<String, Integer> transferForModels = httpRemoteUrlService.transferForModels(transferModelDtos);

            for (File model : models) {
                if (Objects.isNull(transferForModels.get(String.valueOf(model.getId())))) continue;
                model.setPublicModelId(transferForModels.get(String.valueOf(model.getId())).longValue());
            }

            // 12.批量修改远端公有云上传回来的模型
            fileRepository.updateBatchByIds(models);
        }

        // 13.上传模型到 oss
        modelUploadOssQueue.saveBatchAndPublish(fileRepository.listByIds(modelIds).stream().map(this::ModelConvertUploadOssStream).filter(Objects::nonNull).collect(Collectors.toList()));
    }

    private Integer convertPublicZipType(Integer type, Integer softWareType) {

        if (type == ScanResultEnum.UP_SOURCEFILE.code)
            return Objects.equals(SoftWareType.INTRAORAL_ORDER.getCode(), softWareType) ? 2 : 1;
        if (type == ScanResultEnum.NC.code)
            return 4;
        if (type == ScanResultEnum.STL_ZIP.code)
            return 3;
        if (type == ScanResultEnum.DH_SENT_ZIP.code)
            return 1;
        return -1;
    }

    private UploadOssStreamQueue ModelConvertUploadOssStream(File model) {
        if (null == model) {
            return null;
        }
        UploadOssStreamQueue uploadOssStreamQueue = new UploadOssStreamQueue();
        uploadOssStreamQueue.setKey(String.valueOf(model.getPublicModelId()));
        uploadOssStreamQueue.setUrl(PathUtil.getUploadOssPath(model.getOrderId(), model.getId(), model.getName(), model.getCreateTime()));
        uploadOssStreamQueue.setOssLanPath(model.getCloudUrl());
        uploadOssStreamQueue.setIsPrivate(model.getType().equals(ScanResultEnum.UP_SOURCEFILE.code) || model.getType().equals(ScanResultEnum.UP_ENDOSCOPE.code) || model.getType().equals(ScanResultEnum.DH_SENT_ZIP.code));
        uploadOssStreamQueue.setIsZip(uploadOssStreamQueue.getIsPrivate());
        uploadOssStreamQueue.setGmtCreate(DateUtils.nowByStamp());
        uploadOssStreamQueue.setFileId(model.getId());
        uploadOssStreamQueue.setOrderId(model.getOrderId());
        // 默认为上传中
        uploadOssStreamQueue.setStatus(1);
        uploadOssStreamQueue.setUseAcc(model.getUseAcc());
        return uploadOssStreamQueue;
    }

    private UploadOssStreamQueue ModelConvertUploadOssStreamPrivate(File model) {
        if (null == model) {
            return null;
        }
        UploadOssStreamQueue uploadOssStreamQueue = new UploadOssStreamQueue();
        // 防止 key为空  给个默认值0
        if (model.getPublicModelId() == null) uploadOssStreamQueue.setKey("0");
        else uploadOssStreamQueue.setKey(String.valueOf(model.getPublicModelId()));
        uploadOssStreamQueue.setUrl(PathUtil.getUploadOssPath(model.getOrderId(), model.getId(), model.getName(), model.getCreateTime()));
        uploadOssStreamQueue.setOssLanPath(model.getCloudUrl());
        uploadOssStreamQueue.setIsPrivate(true);
        uploadOssStreamQueue.setIsZip(true);
        uploadOssStreamQueue.setGmtCreate(DateUtils.nowByStamp());
        uploadOssStreamQueue.setFileId(model.getId());
        uploadOssStreamQueue.setOrderId(model.getOrderId());
        // 默认为上传中
        uploadOssStreamQueue.setStatus(1);
        uploadOssStreamQueue.setUseAcc(model.getUseAcc());
        return uploadOssStreamQueue;
    }


    /**
     * 判断是否为压缩包模型
     */
    private boolean isZipModel(Integer type) {
        if (type == ScanResultEnum.UP_SOURCEFILE.code || type == ScanResultEnum.UP_ENDOSCOPE.code || type == ScanResultEnum.NC.code || type == ScanResultEnum.STL_ZIP.code || type == ScanResultEnum.DH_SENT_ZIP.code) {
            return true;
        }
        return false;
    }

    // 模型转化给远程服务模型
    private List<TransferModelDto> modelsConvertTransferModelDto(List<File> models, Map<Long, FileExt> fileExtMap) {
        if (CollectionUtils.isEmpty(models)) {
            return Collections.emptyList();
        }
        List<TransferModelDto> transferModelDtos = new ArrayList<>(models.size());

        for (File model : models) {
            TransferModelDto transferModelDto = new TransferModelDto();
            transferModelDtos.add(transferModelDto);
            transferModelDto.setId(model.getId());
            transferModelDto.setTradeId(model.getOrderId());
            transferModelDto.setName(model.getName());
            transferModelDto.setTime(model.getCreateTime());
            transferModelDto.setSize(model.getSize());
            // 是否是设计中 (是否进行加工)
            transferModelDto.setForDesign((model.getProcess() != null && model.getProcess() == 1) ? 1 : 0);
            transferModelDto.setType(model.getType());
            transferModelDto.setSoftWareType(transferPublicSoftWareType(model));
            transferModelDto.setLocalPath(model.getLocalUrl());
            transferModelDto.setOssPath(model.getCloudUrl());
            // 是否是功能
            transferModelDto.setIsFunction(model.getProcess());
            // 是否是外部文件
            transferModelDto.setIsExtFile(model.getIsExternal() != null && model.getIsExternal() ? 1 : 0);
            transferModelDto.setGmtCreate(model.getCreateTime());

            FileExt fileExt;
            if (ObjectUtils.isEmpty(fileExt = fileExtMap.get(model.getId()))) continue;
            transferModelDto.setHeight(String.valueOf(fileExt.getHeight()));
            transferModelDto.setImage(fileExt.getImg());
            if (null != fileExt.getIni()) {
                transferModelDto.setIni(iniConvertIniDto(fileExt.getIni()));
            }
        }
        return transferModelDtos;
    }

    private Integer transferPublicSoftWareType(File model) {
        if (SoftWareType.FILE.getCode().equals(model.getResource())) {
            if (SoftWareType.SCANNER.SCAN.codes().contains(model.getType())) {
                return SoftWareType.SCANNER.getCode();
            }
            if (SoftWareType.DESIGNER.CAD.codes().contains(model.getType())) {
                return SoftWareType.CADCAM.getCode();
            }
        }
        return model.getResource();
    }
}
