package com.prinono.updentalpro.service.impl;
import com.google.common.collect.Sets;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.GroupTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.ToothStatusEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.DesignModelDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MaterialClass;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.OrderFilesReq;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MaterialClassRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.MinIoService;
import com.prinono.updentalpro.service.OrderService;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.jetbrains.annotations.NotNull;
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
    private MaterialClassRepository materialClassRepository;
    @Autowired
    private OrderService orderService;
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private BlankHistoryRepository blankHistoryRepository;


    private void handleScanPicture(Long orderId, List<PreviewableModelResp> resps) {
        if (CollectionUtils.isEmpty(resps)) {
            return;
        }
        List<PreviewableModelResp> scanPreviewableModelResps = resps.stream().filter(e -> e.getGroupType().equals(GroupTypeEnum.SCAN.code)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(scanPreviewableModelResps)) {
            return;
        }
        List<PreviewableModelResp.ModelDto> scanModels = scanPreviewableModelResps.stream().map(PreviewableModelResp::getModels).flatMap(Collection::stream).collect(Collectors.toList());
        Map<Integer, List<File>> picGroup = fileRepository.listByOrderIdAndTypes(orderId, Arrays.asList(ScanResultEnum.PRE_UP_MODEL_PIC.code, ScanResultEnum.PRE_LOW_MODEL_PIC.code,
                        ScanResultEnum.UP_MARK_PIC.code, ScanResultEnum.LOW_MARK_PIC.code,
                        ScanResultEnum.UP_MODEL_PIC.code, ScanResultEnum.LOW_MODEL_PIC.code)).stream()
                .sorted(Comparator.comparingLong(File::getId).reversed())
                .collect(Collectors.groupingBy(File::getType));
        for (PreviewableModelResp.ModelDto scanModel : scanModels) {
            if (scanModel.getName().endsWith("usmg")) {
                continue;
            }
            if (scanModel.getType().equals(ScanResultEnum.PRE_UP_MODEL.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.PRE_UP_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.PRE_LOW_MODEL.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.PRE_LOW_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.UP_MODEL.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.UP_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.LOW_MODEL.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.LOW_MODEL_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.UP_MARK.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.UP_MARK_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
            if (scanModel.getType().equals(ScanResultEnum.LOW_MARK.code)) {
                scanModel.setPicture(fileOpreation.httpsPathSplicing(Optional.ofNullable(picGroup.get(ScanResultEnum.LOW_MARK_PIC.code)).map(e -> e.get(0)).map(File::getCloudUrl).orElse(null)));
            }
        }
    }


    /**
     * 获取订单所有 有缓存或者 在设计阶段可预览的模型文件
     */
    private List<File> getAllFilesExcludeNcsForOrderId(Long orderId) {
        List<File> cadFiles = fileRepository.listByOrderIdAndTypes(orderId, needPreviewFileTypes());
        if (CollectionUtils.isEmpty(cadFiles)) {
            // 如果没有chaired的 设计文件，则获取生产的nc
            List<BlankHistory> blankHistories = blankHistoryRepository.listByOrderId(orderId);
            Set<Long> ncIds = blankHistories.stream().map(BlankHistory::getNcId).filter(Objects::nonNull).collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(ncIds)) {
                List<File> ncFiles = fileRepository.listByIds(ncIds);
                if (CollectionUtils.isEmpty(ncFiles)) {
                    return Collections.emptyList();
                }
                return ncFiles;
            } else {
                return Collections.emptyList();
            }
        }
        return cadFiles;
    }


    @Override
    public PreviewableModelResp getScanModels(OrderFilesReq orderFilesReq) {

        List<PreviewableModelResp> previewableModels = this.getPreviewableModels(orderFilesReq);
        PreviewableModelResp previewableModelResp = previewableModels.stream()
                .filter(p -> p.getGroupType().equals(GroupTypeEnum.SCAN.code))
                .findFirst().orElse(null);


        if (ObjectUtils.isEmpty(previewableModelResp)) {
            return previewableModelResp;
        }


        List<PreviewableModelResp.ModelDto> occlusalList = new ArrayList<>();

        previewableModelResp.getModels().forEach(model -> {

            if(model.getType().equals(ScanResultEnum.OCCLUSAL.code)
                    ||model.getType().equals(ScanResultEnum.OCCLUSAL_1.code)
                    ||model.getType().equals(ScanResultEnum.OCCLUSAL_2.code)){
                occlusalList.add(model);
                model.setIsPreview(false);
                return;
            }
            model.setIsPreview(true);

        });

        //有上下牙模型
        List<Integer> modelTypes = previewableModelResp.getModels().stream().map(PreviewableModelResp.ModelDto::getType)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if (modelTypes.stream().anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code) || t.equals(ScanResultEnum.LOW_MODEL.code))) {

            previewableModelResp.getModels().stream().filter(model -> !model.getType().equals(ScanResultEnum.UP_MODEL.code)
                    && !model.getType().equals(ScanResultEnum.LOW_MODEL.code)
                    && !model.getType().equals(ScanResultEnum.MARGIN_LINE.code)
            ).forEach(e-> e.setIsPreview(false));


        }

        for (int i = 0; i < occlusalList.size(); i++) {

            occlusalList.get(i).setType(81 + i);
        }

        previewableModelResp.setIsPreview(true);
        return previewableModelResp;
    }

    @Override
    public PreviewableModelResp getMEScanModel(OrderFilesReq orderFilesReq) {

        List<PreviewableModelResp> previewableModels = this.getPreviewableModels(orderFilesReq);

        PreviewableModelResp previewableModelResp = previewableModels.stream()
                .filter(p -> p.getGroupType().equals(GroupTypeEnum.DS_FILE.code))
                .findFirst().orElse(null);

        if (ObjectUtils.isEmpty(previewableModelResp)){
             previewableModelResp = previewableModels.stream()
                     .filter(p -> p.getGroupType().equals(GroupTypeEnum.SCAN.code))
                     .findFirst().orElse(null);
        }

        if (ObjectUtils.isEmpty(previewableModelResp)) {
            return previewableModelResp;
        }

        List<PreviewableModelResp.ModelDto> occlusalList = new ArrayList<>();

        previewableModelResp.getModels().forEach(model -> {

            if(model.getType().equals(ScanResultEnum.OCCLUSAL.code)
                    ||model.getType().equals(ScanResultEnum.OCCLUSAL_1.code)
                    ||model.getType().equals(ScanResultEnum.OCCLUSAL_2.code)){
                occlusalList.add(model);
                model.setIsPreview(false);
                return;
            }
            model.setIsPreview(true);

        });

        //有上下牙模型
        List<Integer> modelTypes = previewableModelResp.getModels().stream().map(PreviewableModelResp.ModelDto::getType)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if (modelTypes.stream().anyMatch(t -> t.equals(ScanResultEnum.UP_MODEL.code) || t.equals(ScanResultEnum.LOW_MODEL.code))) {

            previewableModelResp.getModels().stream().filter(model -> !model.getType().equals(ScanResultEnum.UP_MODEL.code)
                    &&!model.getType().equals(ScanResultEnum.UP_BASE.code)
                    && !model.getType().equals(ScanResultEnum.LOW_BASE.code)
            ).forEach(e-> e.setIsPreview(false));


        }

        for (int i = 0; i < occlusalList.size(); i++) {

            occlusalList.get(i).setType(81 + i);
        }
        previewableModelResp.setIsPreview(true);
        return previewableModelResp;
    }

    @Override
    public List<PreviewableModelResp> getScanAndDesignModels(OrderFilesReq orderFilesReq) {

        List<PreviewableModelResp> previewableModels = this.getPreviewableModels(orderFilesReq);
        if (CollectionUtils.isEmpty(previewableModels)) {
            return new ArrayList<>();
        }
        PreviewableModelResp scan = previewableModels.stream()
                .filter(p -> p.getGroupType().equals(GroupTypeEnum.SCAN.code))
                .findFirst().get();


        scan.setModels(scan.getModels().stream().filter(model ->
                        Arrays.asList(ScanResultEnum.UP_MODEL.code, ScanResultEnum.LOW_MODEL.code, ScanResultEnum.MARGIN_LINE.code)
                                .contains(model.getType()))
                .collect(Collectors.toList()));

        List<PreviewableModelResp> design = previewableModels.stream()
                .filter(p -> Arrays.asList(GroupTypeEnum.DESIGN.code, GroupTypeEnum.UP_CAD.code).contains(p.getGroupType()))
                .collect(Collectors.toList());

        List<PreviewableModelResp> resp = new ArrayList<>();
        resp.add(scan);
        resp.addAll(design);

        //把消息体的预览属性修改

        resp.forEach(e-> {
            e.setIsPreview(true);
            e.getModels().forEach(
            modelDto -> {
                modelDto.setIsPreview(true);
            });
        });

        return resp;
    }

    @Override
    public List<DesignModelDto> getDesignModel(Long orderId, String rootPath) {
        Order order = orderRepository.getById(orderId);
        if(order.getType().equals(OrderTypeEnum.FullMouth.code)){
            return getDesignModelDentrueCad(orderId, rootPath, order);
        }
        SearchFileDto searchFileDto = new SearchFileDto();
        searchFileDto.setOrderId(orderId);
        Set<Integer> inResource = new HashSet<>();
        inResource.add(SoftWareType.CADCAM.getCode());
        inResource.add(SoftWareType.DESIGNER.getCode());
        inResource.add(SoftWareType.CROWN_GENERATOR.getCode());
        inResource.add(SoftWareType.AI_CROWN.getCode());
        inResource.add(SoftWareType.FILE.getCode());
        inResource.add(SoftWareType.EXO_CAD.getCode());
        inResource.add(SoftWareType.THREE_SHAPE.getCode());
        searchFileDto.setInResource(inResource);
        searchFileDto.setType(SoftWareType.DESIGNER.CAD.designModel().code);
        List<File> files = fileRepository.listByCondition(searchFileDto);
        if (CollectionUtils.isEmpty(files)) {
            return new ArrayList<>();
        }
        List<Long> fileIds = files.stream().map(File::getId).collect(Collectors.toList());
        Map<Long, FileExt> fileExtMap = fileExtRepository.mapByFileIds(fileIds);
        List<DesignModelDto> list = new ArrayList<>();
        for (File file : files) {
            DesignModelDto designModelDto = new DesignModelDto();
            designModelDto.setId(file.getId());
            designModelDto.setPatientName(order.getPatientName());
            designModelDto.setCloudUrl(minIoService.httpsPathSplicing(file.getCloudUrl()));
            designModelDto.setName(file.getName());
            String sourcePath = rootPath + "\\" + orderService.patientLocalName(orderId) + "\\" + SoftWareType.UP_CAM.getLocalName() + "\\UP_SourceFile\\";
            designModelDto.setSourcePath(sourcePath);
            designModelDto.setGmtCreate(file.getCreateTime());
            designModelDto.setProcess(file.getProcess());
            designModelDto.setType(file.getType());
            FileExt fileExt = fileExtMap.get(file.getId());
            if (Objects.isNull(fileExt)) {
                list.add(designModelDto);
                continue;
            }
            designModelDto.setHeight(Objects.isNull(fileExt.getHeightSpecification()) ? "" : new BigDecimal(String.valueOf(fileExt.getHeightSpecification())).setScale(4, RoundingMode.HALF_UP).toString());
            designModelDto.setDesignImage(minIoService.httpsPathSplicing(fileExt.getImg()));
            Tooth tooth = toothRepository.getById(fileExt.getToothId());
            designModelDto.setColorId(tooth.getColorId());
            designModelDto.setColorName(colorMapper.getSingleColorNameById(tooth.getColorId()));
            designModelDto.setRepairType(tooth.getRepairType());
            designModelDto.setNumber(tooth.getNumber());
            designModelDto.setIfGenre(order.getIfGenre());
            designModelDto.setStatus(Arrays.asList(ToothStatusEnum.WAIT_MILLING.code, ToothStatusEnum.IN_MILLING.code, ToothStatusEnum.FINISH.code).contains(tooth.getStatus()) ? 2 : 1);
            designModelDto.setBrandId(tooth.getBrandId());
            Brand brand = brandRepository.getById(tooth.getBrandId());
            designModelDto.setBrandName(brand.getName());
            designModelDto.setDefaultEmbType(brand.getType());
            designModelDto.setEnlargeScale(brand.getEnlargeScale());
            designModelDto.setMaterialId(tooth.getMaterialId());
            MaterialClass materialClass = materialClassRepository.getById(tooth.getMaterialId());
            designModelDto.setMaterialName(materialClass.getMaterialName());
            designModelDto.setEmbryopieceType(materialClass.getEmbryopieceType());
            designModelDto.setExtension(Optional.ofNullable(designModelDto.getCloudUrl()).map(e -> e.substring(e.lastIndexOf(".") + 1)).orElse(null));
            BlankHistory blankHistory = blankHistoryRepository.oneByModelId(file.getId());
            if (Objects.nonNull(blankHistory)) {
                designModelDto.setSilo(blankHistory.getSilo());
            }
            list.add(designModelDto);
        }
        list = list.stream().sorted(Comparator.comparingInt(DesignModelDto::getStatus)).collect(Collectors.toList());
        return list;
    }

    @NotNull
    private List<DesignModelDto> getDesignModelDentrueCad(Long orderId, String rootPath, Order order) {

        List<File>files = this.fileRepository.listByCondition(new SearchFileDto()
                .setResource(SoftWareType.DentureCAD.getCode())
                .setNotInType(Sets.newHashSet(
                        ScanResultEnum.maxillary_expansion_data.code,
                        ScanResultEnum.NC.code,
                        ScanResultEnum.mounting_guide_up_up.code,
                        ScanResultEnum.mounting_guide_up_low.code,
                        ScanResultEnum.mounting_guide_low_up.code,
                        ScanResultEnum.mounting_guide_low_low.code,
                        ScanResultEnum.tooth_guide_up.code,
                        ScanResultEnum.tooth_guide_low.code,
                        ScanResultEnum.root_resection_guide_up.code,
                        ScanResultEnum.root_resection_guide_low.code
                ))
                .setOrderId(orderId));
        List<DesignModelDto> list = new ArrayList<>();
        for (File file : files) {
            DesignModelDto designModelDto = new DesignModelDto();
            designModelDto.setId(file.getId());
            designModelDto.setPatientName(order.getPatientName());
            designModelDto.setCloudUrl(minIoService.httpsPathSplicing(file.getCloudUrl()));
            designModelDto.setName(file.getName());
            String sourcePath = rootPath + "\\" + orderService.patientLocalName(orderId) + "\\"
                    + SoftWareType.UP_CAM.getLocalName() + "\\UP_SourceFile\\";
            designModelDto.setSourcePath(sourcePath);
            designModelDto.setGmtCreate(file.getCreateTime());
            designModelDto.setProcess(file.getProcess());
            designModelDto.setType(file.getType());
            designModelDto.setStatus(1);
            designModelDto.setExtension(Optional.ofNullable(designModelDto.getCloudUrl()).map(e -> e.substring(e.lastIndexOf(".") + 1)).orElse(null));

            FileExt fileExt = fileExtRepository.oneByFileId(file.getId());
            if (Objects.nonNull(fileExt)) {
                designModelDto.setHeight(Objects.isNull(fileExt.getHeightSpecification()) ? ""
                        : new BigDecimal(String.valueOf(fileExt.getHeightSpecification()))
                        .setScale(4, RoundingMode.HALF_UP).toString());
                designModelDto.setDesignImage(minIoService.httpsPathSplicing(fileExt.getImg()));
            }

            list.add(designModelDto);
        }

        return list;
    }


}
